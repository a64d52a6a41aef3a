/*
 * Gson model holding only a nullable identifier under key "Id".
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class OffsetCustomerAccount(
    @SerializedName("Id")
    var id: String?
)
