/*
 * Gson request body listing the guarantors on one customer account.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class MyGuarantorsRequest(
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
     * Fixed body codes; copy cannot change them.
     */
    @SerializedName("TransactionType")
    val transactionType: String = ApiCodes.GUARANTORS.code

    @SerializedName("Type")
    val type: String = ApiCodes.GUARANTORS_MY_GUARANTORS.code
}
