/*
 * Gson maps a server reply onto this: a response code, its description and a list of messages.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class GenericApiResponse(
    @SerializedName("ResponseCode") val responseCode: String,
    @SerializedName("ResponseCodeDesc") val responseCodeDesc: String,
    @SerializedName("Messages") val messages: List<String>
)
