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
        val icon = { ContextCompat.getDrawable(context, R.drawable.ic_biller) }
        return listOf(
            PayBillBiller("KPLC Prepaid", 888880, icon()),
            PayBillBiller("KPLC Postpaid", 888888, icon()),
            PayBillBiller("Nairobi Water", 444400, icon()),
            PayBillBiller("DSTV", 444900, icon()),
            PayBillBiller("GOtv", 423655, icon()),
            PayBillBiller("Zuku", 320320, icon())
        )
    }
}
