/*
 * Reads a deposit reply: an optional narration and whether STK push is enabled.
 */
package melsarix.android.core.data.model

import com.google.gson.annotations.SerializedName

data class DepositResponse(
    @SerializedName("Narration") val narration: String?,
    @SerializedName("IsSTKPushEnabled") val isSTKPUshEnabled: Boolean
)
