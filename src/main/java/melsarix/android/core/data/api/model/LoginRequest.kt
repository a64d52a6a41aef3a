/*
 * Gson login body carrying mobile line, device id, PIN and bank id, with a fixed login transaction
 * code.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    @SerializedName("AddressMobileLine")
    val mobileNumber: String,

    @SerializedName("DeviceId")
    val deviceId: String,

    @SerializedName("Pin")
    val pin: String,

    @SerializedName("BankId")
    val bankId: String
) {
    @SerializedName("TransactionType")
    val transactionType: String = ApiCodes.LOGIN.code
}
