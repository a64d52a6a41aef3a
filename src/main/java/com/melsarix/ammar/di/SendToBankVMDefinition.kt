/*
 * Gives Koin a factory for SendToBankVM that takes the TransactionRepository from the calling
 * scope and passes it to the constructor.
 */
package com.melsarix.ammar.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import melsarix.android.core.data.repository.TransactionRepository
import melsarix.android.core.viewmodels.SendToBankVM

internal object SendToBankVMDefinition :
    Function2<Scope, DefinitionParameters, SendToBankVM> {
    /**
     * scope.get throws when no TransactionRepository definition is reachable.
     */
    override fun invoke(
        scope: Scope,
        definitionParams: DefinitionParameters
    ) = SendToBankVM(scope.get<TransactionRepository>())
}
