/*
 * Formats an amount with English-locale grouping and exactly two half-up-rounded decimals,
 * prefixed "KES ". For example, 1234.5 becomes "KES 1,234.50".
 */
package melsarix.android.core.utils

import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Locale

object CurrencyFormat {

    fun format(number: Double) : String {
        val formatter = NumberFormat.getInstance(Locale("en"))
        formatter.roundingMode = RoundingMode.HALF_UP
        formatter.maximumFractionDigits = 2
        formatter.minimumFractionDigits = 2
        return "KES "+ formatter.format(number)
    }
}
