/*
 * Gives Koin a factory for ChannelsViewModel that takes the TransactionRepository from the calling
 * scope and passes it to the constructor.
 */
package com.melsarix.ammar.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import melsarix.android.core.data.repository.TransactionRepository
import melsarix.android.core.viewmodels.ChannelsViewModel

internal object ChannelsViewModelDefinition :
    Function2<Scope, DefinitionParameters, ChannelsViewModel> {
    /**
     * scope.get throws when this scope cannot reach any TransactionRepository definition.
     */
    override fun invoke(
        scope: Scope,
        definitionParams: DefinitionParameters
    ) = ChannelsViewModel(scope.get<TransactionRepository>())
}
