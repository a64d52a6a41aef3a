/*
 * Builds a MiniStatementViewModel for Koin from the scope's TransactionRepository, and leaves the
 * definition parameters unused.
 */
package com.melsarix.ammar.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import melsarix.android.core.data.repository.TransactionRepository
import melsarix.android.core.viewmodels.MiniStatementViewModel

internal object MiniStatementViewModelDefinition : (Scope, DefinitionParameters) -> MiniStatementViewModel {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): MiniStatementViewModel {
        // Each call constructs a new view model, and whether the repository is shared depends on
        // how its binding is declared.
        return MiniStatementViewModel(scope.get<TransactionRepository>())
    }
}
