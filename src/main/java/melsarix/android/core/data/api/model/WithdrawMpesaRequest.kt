/*
 * Describes a request to move money from an account to M-Pesa; Gson sends every value as a string
 * under the key in its annotation.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

/**
 * Property names differ from the wire keys, so amount is sent as TransactionAmount and
 * accountToMpesaType as Type.
 */
data class WithdrawMpesaRequest(
    @SerializedName("AddressMobileLine")
    val mobileNumber: String,
    @SerializedName("BankId")
    val bankId: String,
    @SerializedName("DeviceId")
    val deviceId: String,
    @SerializedName("Reference")
    val reference: String,
    @SerializedName("TransactionAmount")
    val amount: String,
    @SerializedName("Type")
    val accountToMpesaType: String,
    @SerializedName("PrimaryAccountNumber")
    val accountNumber: String
) {
    /**
     * The fixed ACCOUNT_TO_MPESA code stays out of the constructor, so equals and copy ignore it.
     */
    @SerializedName("TransactionType")
    val transactionType: String = ApiCodes.ACCOUNT_TO_MPESA.code
}
