/*
 * Gives Koin a factory for BuyAirtimeViewModel that takes the TransactionRepository from the
 * calling scope and passes it to the constructor.
 */
package com.melsarix.ammar.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import melsarix.android.core.data.repository.TransactionRepository
import melsarix.android.core.viewmodels.BuyAirtimeViewModel

internal object BuyAirtimeViewModelDefinition : Function2<Scope, DefinitionParameters, BuyAirtimeViewModel> {
    /**
     * scope.get throws when this scope cannot reach any TransactionRepository definition.
     */
    override fun invoke(
        scope: Scope,
        definitionParams: DefinitionParameters
    ) = BuyAirtimeViewModel(scope.get<TransactionRepository>())
}
