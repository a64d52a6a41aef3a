/*
 * Holds a biller's name, numeric code and an optional icon drawable.
 */
package melsarix.android.core.data.model

import android.graphics.drawable.Drawable

data class PayBillBiller(
    val name: String,
    val code: Int,
    val icon: Drawable?
)
