/*
 * Request body for fetching channels, built from the mobile line, bank and device, plus a fixed
 * transaction type and subtype.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class GetChannelsRequest(
    @SerializedName("AddressMobileLine") val mobileNumber: String,
    @SerializedName("BankId") val bankId: String,
    @SerializedName("DeviceId") val deviceId: String
) {
    /**
     * Both codes are body properties, so every request carries the same pair and they stay out of
     * equals and copy.
     */
    @SerializedName("TransactionType")
    val transactionType: String = ApiCodes.CHANNEL.code

    @SerializedName("Type")
    val type: String = ApiCodes.CHANNEL_GET.code
}
