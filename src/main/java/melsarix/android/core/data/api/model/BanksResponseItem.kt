/*
 * Gson model for one bank entry; every field is nullable, so a key missing from the JSON is left
 * null.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class BanksResponseItem(
    @SerializedName("Code")
    var code: Int?,
    @SerializedName("Group")
    var `group`: String?,
    @SerializedName("HeadOfficeBranchCode")
    var headOfficeBranchCode: String?,
    @SerializedName("Name")
    var name: String?
)
