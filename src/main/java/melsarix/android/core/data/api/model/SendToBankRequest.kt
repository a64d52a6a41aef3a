/*
 * Holds the fields of a send-to-bank request; Gson serializes each one under the PascalCase key
 * given in its SerializedName annotation.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

/**
 * Every field except transactionType is nullable and has no default, so callers must pass each
 * one; transactionType defaults to the SEND_TO_BANK code.
 */
data class SendToBankRequest(
    @SerializedName("AddressMobileLine")
    var addressMobileLine: String?,
    @SerializedName("BankCode")
    var bankCode: String?,
    @SerializedName("BankId")
    var bankId: Int?,
    @SerializedName("PrimaryAccountNumber")
    var primaryAccountNumber: String?,
    @SerializedName("Reference")
    var reference: String?,
    @SerializedName("TransactionAmount")
    var transactionAmount: Int?,
    @SerializedName("TransactionType")
    var transactionType: String = ApiCodes.SEND_TO_BANK.code,
    @SerializedName("Type")
    var type: Int?
)
