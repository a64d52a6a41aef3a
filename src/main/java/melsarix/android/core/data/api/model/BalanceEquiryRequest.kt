/*
 * Request body for a balance enquiry on one customer account, identified by line, bank, device and
 * account id.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class BalanceEquiryRequest(
    @SerializedName("AddressMobileLine")
    val accountNumber: String,
    @SerializedName("BankId")
    val bankId: String,
    @SerializedName("DeviceId")
    val deviceId: String,
    @SerializedName("CustomerAccountId")
    val accountId: String
) {
    /**
     * Fixed per request and kept out of the constructor, so callers cannot change it.
     */
    @SerializedName("TransactionType")
    val transactionType: String = ApiCodes.BALANCE.code
}
