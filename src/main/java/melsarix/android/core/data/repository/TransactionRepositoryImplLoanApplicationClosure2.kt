package melsarix.android.core.data.repository

import melsarix.android.core.data.api.model.ApiCodes
import melsarix.android.core.data.api.model.NyatiLoanRequest
import melsarix.android.core.data.model.Resource

// Fills in the bank and mobile line, submits the loan request and returns the first response message.
internal class TransactionRepositoryImplLoanApplicationClosure2(
    private val loanRequest: NyatiLoanRequest,
    private val impl: TransactionRepositoryImpl,
) : suspend () -> Resource<String> {

    override suspend fun invoke(): Resource<String> {
        loanRequest.bankId = impl.featureFlags.bankId
        loanRequest.addressMobileLine = impl.mobileNumber
        val response = impl.transactionService.nyatiLoanApplication(loanRequest)
        if (response.responseCode != ApiCodes.SUCCESS.code) {
            throw Exception(response.messages.joinToString(" "))
        }
        return Resource.Success(response.messages[0])
    }
}
