/*
 * Gives Koin a factory for AuthenticationViewModel that takes the AuthenticationRepository from
 * the calling scope and passes it to the constructor.
 */
package com.melsarix.ammar.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import melsarix.android.core.data.repository.AuthenticationRepository
import melsarix.android.core.viewmodels.AuthenticationViewModel

internal object AuthenticationViewModelDefinition :
    Function2<Scope, DefinitionParameters, AuthenticationViewModel> {
    /**
     * scope.get throws when this scope cannot reach any AuthenticationRepository definition.
     */
    override fun invoke(
        scope: Scope,
        definitionParams: DefinitionParameters
    ) = AuthenticationViewModel(scope.get<AuthenticationRepository>())
}
