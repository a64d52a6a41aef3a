/*
 * Request body sent to verify an activation code, with its transaction type fixed from ApiCodes.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class ReactivationVerificationRequest(
    @SerializedName("AddressMobileLine")
    val accountNumber: String,
    @SerializedName("BankId")
    val bankId: String,
    @SerializedName("DeviceId")
    val deviceId: String,
    @SerializedName("ActivationCode")
    val activationCode: String
) {
    /**
     * Not a constructor parameter, so it is left out of equals, hashCode and copy.
     */
    @SerializedName("TransactionType")
    val transactionType = ApiCodes.REACTIVATION_VERIFICATION.code
}
