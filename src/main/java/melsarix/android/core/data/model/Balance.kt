/*
 * Gson-mapped pair of available and book balances, both kept as raw strings.
 */
package melsarix.android.core.data.model

import com.google.gson.annotations.SerializedName

data class Balance(
    @SerializedName("AvailableBalance") val availableBalance: String,
    @SerializedName("BookBalance") val bookBalance: String)
