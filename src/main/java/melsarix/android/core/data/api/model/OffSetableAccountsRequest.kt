/*
 * Request body asking for offsettable accounts, serialized with Gson.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

/**
 * Only addressMobileLine must be given; the other two fields default to ApiCodes constants.
 */
data class OffSetableAccountsRequest(
    @SerializedName("AddressMobileLine")
    var addressMobileLine: String?,
    @SerializedName("BankId")
    var bankId: String? = ApiCodes.OFFSETABLE_ACCS.code,
    @SerializedName("TransactionType")
    var transactionType: String? = ApiCodes.OFFSETABLE_ACCS_TYPE.code,
)
