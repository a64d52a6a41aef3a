/*
 * Request body for changing a PIN, carrying the mobile line, bank, device and new PIN.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class ChangePinRequest(
    @SerializedName("AddressMobileLine") val mobileNumber: String,
    @SerializedName("BankId") val bankId: String,
    @SerializedName("DeviceId") val deviceId: String,
    @SerializedName("NewPIN") val newPin: String
) {
    /**
     * This is declared in the body, so it is fixed, left out of equals and copy, yet still
     * serialized.
     */
    @SerializedName("TransactionType")
    val transactionType: String = ApiCodes.CHANGE_PIN.code
}
