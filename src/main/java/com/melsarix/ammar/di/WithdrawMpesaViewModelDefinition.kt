/*
 * Gives Koin a factory for WithdrawMpesaViewModel that takes the TransactionRepository from the
 * calling scope and passes it to the constructor.
 */
package com.melsarix.ammar.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import melsarix.android.core.data.repository.TransactionRepository
import melsarix.android.core.viewmodels.WithdrawMpesaViewModel

internal object WithdrawMpesaViewModelDefinition :
    Function2<Scope, DefinitionParameters, WithdrawMpesaViewModel> {
    /**
     * scope.get throws when this scope cannot reach any TransactionRepository definition.
     */
    override fun invoke(
        scope: Scope,
        definitionParams: DefinitionParameters
    ) = WithdrawMpesaViewModel(scope.get<TransactionRepository>())
}
