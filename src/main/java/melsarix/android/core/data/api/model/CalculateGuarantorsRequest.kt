/*
 * Asks the server for a guarantor amount; every field is nullable and mutable, and the two code
 * fields default to LOANS and GUARANTORS_AMOUNT but callers can replace them.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class CalculateGuarantorsRequest(
    @SerializedName("AddressMobileLine") var addressMobileLine: String?,
    @SerializedName("BankId") var bankId: Int?,
    @SerializedName("TransactionAmount") var transactionAmount: Int?,
    @SerializedName("TransactionType") var transactionType: String? = ApiCodes.LOANS.code,
    @SerializedName("Type") var type: String? = ApiCodes.GUARANTORS_AMOUNT.code
)
