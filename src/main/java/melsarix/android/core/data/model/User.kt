/*
 * Maps a user profile from JSON through Gson; the mobile number is read from the AddressMobileLine
 * key and the payroll number from PayrollNumbers.
 */
package melsarix.android.core.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only the payroll number, salutation description and the two transaction limits are nullable; the
 * limits are strings and mutable, default to null, and can be set after construction.
 */
data class User(
    @SerializedName("FullName")
    val fullName: String,

    @SerializedName("AddressMobileLine")
    val mobileNumber: String,

    @SerializedName("PayrollNumbers")
    val payrollNumber: String?,

    @SerializedName("IdentityNumber")
    val idNumber: String,

    @SerializedName("Salutation")
    val salutation: String,

    @SerializedName("SalutationDescription")
    val salutationDescription: String?,

    @SerializedName("PartnerName")
    val partnerName: String,

    @SerializedName("BankId")
    val bankId: Int,

    @SerializedName("IsEnabled")
    val isEnabled: Boolean,

    @SerializedName("RecordStatus")
    val recordStatus: Int,

    @SerializedName("RecordStatusDescription")
    val recordStatusDescription: String,

    @SerializedName("CreatedDate")
    val createdDate: String,

    @SerializedName("MaximumTransactionLimit")
    var maximumTransactionLimit: String? = null,

    @SerializedName("MinimumTransactionLimit")
    var minimumTransactionLimit: String? = null
)
