/*
 * Holds a device change request for Gson, writing accountNumber under the AddressMobileLine key
 * and a fixed CHANGE_DEVICE transaction type.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class ChangeDeviceRequest(
    @SerializedName("AddressMobileLine") val accountNumber: String,
    @SerializedName("BankId") val bankId: String,
    @SerializedName("DeviceId") val deviceId: String
) {
    @SerializedName("TransactionType") val transactionType: String = ApiCodes.CHANGE_DEVICE.code
}
