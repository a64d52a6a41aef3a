/*
 * Builds a CustomerViewModel for Koin from an AccountRepository and an ObjectStorage resolved in
 * the calling scope, and leaves the definition parameters unused.
 */
package com.melsarix.ammar.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import melsarix.android.core.data.local.ObjectStorage
import melsarix.android.core.data.repository.AccountRepository
import melsarix.android.core.viewmodels.CustomerViewModel

internal object CustomerViewModelDefinition : (Scope, DefinitionParameters) -> CustomerViewModel {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): CustomerViewModel {
        // Both arguments resolve in constructor order, and a missing binding for either type makes
        // creation fail.
        return CustomerViewModel(
            scope.get<AccountRepository>(),
            scope.get<ObjectStorage>()
        )
    }
}
