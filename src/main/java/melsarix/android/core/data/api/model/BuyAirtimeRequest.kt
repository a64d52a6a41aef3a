/*
 * Holds an airtime purchase request for Gson: the amount and recipient number go as strings beside
 * the caller's mobile line, bank and device.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class BuyAirtimeRequest(
    @SerializedName("AddressMobileLine") val mobileNumber: String,
    @SerializedName("BankId") val bankId: String,
    @SerializedName("DeviceId") val deviceId: String,
    @SerializedName("TransactionAmount") val amount: String,
    @SerializedName("PrimaryAccountNumber") val recipientNumber: String
) {
    /**
     * This is a body field, so it is always the BUY_AIRTIME code and no caller can set it.
     */
    @SerializedName("TransactionType")
    val transactionType: String = ApiCodes.BUY_AIRTIME.code
}
