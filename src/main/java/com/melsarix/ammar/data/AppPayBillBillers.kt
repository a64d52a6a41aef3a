/*
 * Builds the fixed list of six billers, each with a display name, a paybill number and an icon
 * drawable loaded through the given context.
 */
package com.melsarix.ammar.data

import android.content.Context
import androidx.core.content.ContextCompat
import com.melsarix.ammar.R
import melsarix.android.core.data.model.PayBillBiller

/**
 * The utility billers a member can save and pay
 */
object AppPayBillBillers {

    fun getItems(context: Context): List<PayBillBiller> {
        // Loads icons through the caller's context, so the drawables follow that context's theme;
        // a new list and new drawables are built on every call.
        val icon = { id: Int -> ContextCompat.getDrawable(context, id) }
        return listOf(
            PayBillBiller("KPLC Prepaid", 888880, icon(R.drawable.ic_biller_kplc_prepaid)),
            PayBillBiller("KPLC Postpaid", 888888, icon(R.drawable.ic_biller_kplc_postpaid)),
            PayBillBiller("Nairobi Water", 444400, icon(R.drawable.ic_biller_water)),
            PayBillBiller("DSTV", 444900, icon(R.drawable.ic_biller_dstv)),
            PayBillBiller("GOtv", 423655, icon(R.drawable.ic_biller_gotv)),
            PayBillBiller("Zuku", 320320, icon(R.drawable.ic_biller_zuku))
        )
    }
}
