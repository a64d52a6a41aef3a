/*
 * Gson model for one account entry read from a server response, with each field mapped to the JSON
 * key in its SerializedName annotation. Every field is nullable, so a key missing from the
 * response is read as null.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

/**
 * No property has a default, so a caller building this by hand must pass all eleven values.
 * Nullable Boolean flags such as isOffsettable can be null as well as true or false, and callers
 * must handle that third case.
 */
data class OffSetableAccountItem(
    @SerializedName("BookBalance")
    var bookBalance: Double?,
    @SerializedName("ConcealListing")
    var concealListing: Boolean?,
    @SerializedName("FullAccountNumber")
    var fullAccountNumber: String?,
    @SerializedName("Id")
    var id: String?,
    @SerializedName("IsOffsettable")
    var isOffsettable: Boolean?,
    @SerializedName("ProductCode")
    var productCode: Int?,
    @SerializedName("SequenceNumber")
    var sequenceNumber: Int?,
    @SerializedName("TargetProductCode")
    var targetProductCode: Int?,
    @SerializedName("TargetProductDescription")
    var targetProductDescription: String?,
    @SerializedName("TargetProductSection")
    var targetProductSection: Int?,
    @SerializedName("TargetProductThrottleBankToMobileWithdrawals")
    var targetProductThrottleBankToMobileWithdrawals: Boolean?
)
