/*
 * Request body that answers a guarantorship request: the caller fills in line, bank, status and
 * request id, which may be null.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class AuthorizeGuarantorRequest(
    @SerializedName("AddressMobileLine")
    var addressMobileLine: String?,
    @SerializedName("BankId")
    var bankId: String?,
    @SerializedName("GuaranteeRequestStatus")
    var guaranteeRequestStatus: Int?,
    @SerializedName("GuarantorRequestId")
    var guarantorRequestId: String?,
    @SerializedName("TransactionType")
    var transactionType: String = ApiCodes.LOANS.code,
    @SerializedName("Type")
    var type: String = ApiCodes.AUTHORIZE_GUARANTORSHIP_REQUESTS.code
)
