/*
 * Request body that asks the server to activate an account; the account number is sent under the
 * AddressMobileLine key.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class AccountActivationRequest(
    @SerializedName("AddressMobileLine")
    val accountNumber: String,
    @SerializedName("BankId")
    val bankId: String,
    @SerializedName("DeviceId")
    val deviceId: String,
    @SerializedName("Hash")
    val hash: String,
) {
    /**
     * Declared in the body, so callers cannot change it, and it stays out of equals and copy, yet
     * Gson still writes it.
     */
    @SerializedName("TransactionType")
    val transactionType: String = ApiCodes.ACCOUNT_ACTIVATION.code
}
