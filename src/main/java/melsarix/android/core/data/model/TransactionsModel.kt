/*
 * Holds a bank's transactions response for one mobile line, read from JSON through the Gson key
 * names given in the annotations.
 */
package melsarix.android.core.data.model

import com.google.gson.annotations.SerializedName

data class TransactionsModel(
    @SerializedName("AddressMobileLine")
    var addressMobileLine: String?,

    @SerializedName("BankId")
    val bnkId: Int,

    @SerializedName("CustomerNames")
    val customerNames: String?,

    @SerializedName("Transactions")
    val transactions: List<Transaction>
)
