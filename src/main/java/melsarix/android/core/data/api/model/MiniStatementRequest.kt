/*
 * Gson request body for a mini statement of one customer account.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class MiniStatementRequest(
    @SerializedName("AddressMobileLine")
    val mobileNumber: String,

    @SerializedName("BankId")
    val bankId: String,

    @SerializedName("DeviceId")
    val deviceId: String,

    @SerializedName("CustomerAccountId")
    val accountId: String
) {
    /**
     * Only a transaction code is sent; unlike the loan requests, no Type field exists.
     */
    @SerializedName("TransactionType")
    val transactionType: String = ApiCodes.MINI_STATEMENT.code
}
