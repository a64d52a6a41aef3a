package com.melsarix.ammar.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import melsarix.android.core.data.repository.TransactionRepository
import melsarix.android.core.viewmodels.BuyAirtimeViewModel

internal object ModulesViewModelModuleClosure1x1 : Function2<Scope, DefinitionParameters, BuyAirtimeViewModel> {
    override fun invoke(
        scope: Scope,
        definitionParams: DefinitionParameters
    ) = BuyAirtimeViewModel(scope.get<TransactionRepository>())
}
