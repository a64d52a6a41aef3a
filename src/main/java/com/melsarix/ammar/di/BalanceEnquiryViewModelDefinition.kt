/*
 * Builds a BalanceEnquiryViewModel for Koin from the TransactionRepository found in the calling
 * scope, and ignores any definition parameters.
 */
package com.melsarix.ammar.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import melsarix.android.core.data.repository.TransactionRepository
import melsarix.android.core.viewmodels.BalanceEnquiryViewModel

internal object BalanceEnquiryViewModelDefinition : (Scope, DefinitionParameters) -> BalanceEnquiryViewModel {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): BalanceEnquiryViewModel {
        // Koin throws if no TransactionRepository is bound in the scope, so creation fails.
        return BalanceEnquiryViewModel(scope.get<TransactionRepository>())
    }
}
