/*
 * Gives Koin a factory for HomeFragmentViewModel that takes the TransactionRepository from the
 * calling scope and passes it to the constructor.
 */
package com.melsarix.ammar.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import melsarix.android.core.data.repository.TransactionRepository
import melsarix.android.core.viewmodels.HomeFragmentViewModel

internal object HomeFragmentViewModelDefinition :
    Function2<Scope, DefinitionParameters, HomeFragmentViewModel> {
    /**
     * scope.get throws when this scope cannot reach any TransactionRepository definition.
     */
    override fun invoke(
        scope: Scope,
        definitionParams: DefinitionParameters
    ) = HomeFragmentViewModel(scope.get<TransactionRepository>())
}
