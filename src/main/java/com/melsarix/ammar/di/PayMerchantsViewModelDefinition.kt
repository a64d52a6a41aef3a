/*
 * Gives Koin a factory for PayMerchantsViewModel that takes the TransactionRepository from the
 * calling scope and passes it to the constructor.
 */
package com.melsarix.ammar.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import melsarix.android.core.data.repository.TransactionRepository
import melsarix.android.core.viewmodels.PayMerchantsViewModel

internal object PayMerchantsViewModelDefinition :
    Function2<Scope, DefinitionParameters, PayMerchantsViewModel> {
    /**
     * scope.get throws when this scope cannot reach any TransactionRepository definition.
     */
    override fun invoke(
        scope: Scope,
        definitionParams: DefinitionParameters
    ) = PayMerchantsViewModel(scope.get<TransactionRepository>())
}
