package com.melsarix.ammar.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import melsarix.android.core.data.repository.TransactionRepository
import melsarix.android.core.viewmodels.SendToBankVM

internal object ModulesViewModelModuleClosure1x13 :
    Function2<Scope, DefinitionParameters, SendToBankVM> {
    override fun invoke(
        scope: Scope,
        definitionParams: DefinitionParameters
    ) = SendToBankVM(scope.get<TransactionRepository>())
}
