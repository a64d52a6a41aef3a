/*
 * Gson request body for pending guarantorship requests, keyed by mobile line and bank.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class GuarantorShipRequests(
    @SerializedName("AddressMobileLine")
    var addressMobileLine: String?,

    @SerializedName("BankId")
    var bankId: String?,

    @SerializedName("TransactionType")
    var transactionType: String = ApiCodes.LOANS.code,

    @SerializedName("Type")
    var type: String = ApiCodes.PENDING_GUARANTORSHIP_REQUESTS.code
)
