/*
 * Gson model for one guarantorship request entry. Every field is nullable and mutable, so a key
 * missing from the JSON leaves that field null.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class GuarantorShipRequestItem(
    @SerializedName("AmountApplied") var amountApplied: Double?,
    @SerializedName("CustomerFullName") var customerFullName: String?,
    @SerializedName("Id") var id: String?,
    @SerializedName("LoanProductDescription") var loanProductDescription: String?,
    @SerializedName("LoanPurposeDescription") var loanPurposeDescription: String?,
)
