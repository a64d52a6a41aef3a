/*
 * Gson-mapped channel record holding its type, a masked card number and an optional customer name.
 */
package melsarix.android.core.data.model

import com.google.gson.annotations.SerializedName

data class Channel(
    @SerializedName("Type") val type: String,
    @SerializedName("TypeDescription") val typeDescription: String,
    @SerializedName("MaskedCardNumber") val maskedCardNumber: String,
    @SerializedName("CustomerFullName") val customerFullName: String?)
