/*
 * Gson request body listing loans this caller guarantees.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class LoansGuaranteedRequest(
    @SerializedName("AddressMobileLine")
    val accountNumber: String,

    @SerializedName("BankId")
    val bankId: String,

    @SerializedName("DeviceId")
    val deviceId: String
) {
    /**
     * Constant codes outside the constructor, so copy cannot change them.
     */
    @SerializedName("TransactionType")
    val transactionType: String = ApiCodes.GUARANTORS.code

    @SerializedName("Type")
    val type: String = ApiCodes.GUARANTORS_LOANS_GUARANTEED.code
}
