/*
 * Gson body holding one nullable mobile line for a guarantor.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class NyatiGuarantor(
    @SerializedName("AddressMobileLine")
    var addressMobileLine: String?
)
