/*
 * Carries the four caller-supplied fields of a stop-channel request, each serialized under its
 * annotated key.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class StopChannelRequest(
    @SerializedName("AddressMobileLine")
    val mobileNumber: String,
    @SerializedName("BankId")
    val bankId: String,
    @SerializedName("DeviceId")
    val deviceId: String,
    @SerializedName("ChannelType")
    val channelType: String
) {
    /**
     * These fixed codes sit in the class body, so they are not constructor parameters and are left
     * out of equals, hashCode, copy and toString.
     */
    @SerializedName("TransactionType")
    val transactionType: String = ApiCodes.CHANNEL.code

    @SerializedName("Type")
    val type: String = ApiCodes.CHANNEL_STOP.code
}
