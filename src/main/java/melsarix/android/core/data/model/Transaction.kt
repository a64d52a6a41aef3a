/*
 * Holds one transaction as Gson reads it; every field is nullable, so a missing key gives null.
 */
package melsarix.android.core.data.model

import com.google.gson.annotations.SerializedName

data class Transaction(
    @SerializedName("TransactionDate") val transactionDate: String?,
    @SerializedName("Description") val description: String?,
    @SerializedName("Amount") val amount: Double?
)
