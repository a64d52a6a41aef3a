/*
 * Gson model for a response whose only field, data, is a string.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class ApiDto(
    @SerializedName("data")
    val data: String
)
