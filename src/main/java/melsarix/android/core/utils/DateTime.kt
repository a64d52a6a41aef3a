/*
 * Holds a time as separate fields. It converts them to epoch seconds or builds them from a Date,
 * in both cases in the device's default time zone.
 */
package melsarix.android.core.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

data class DateTime(
    val year: Int,
    val month: Int,
    val day: Int,
    val hour: Int,
    val minute: Int,
    val second: Int
) {
    // Seconds since the epoch
    val timestamp: Long
        get() = Calendar.getInstance().run {
            set(year, month - 1, day, hour, minute, second)
            set(Calendar.MILLISECOND, 0)
            // Calendar months start at 0, hence the month - 1 above: month 3 sets MARCH.
            // Milliseconds are zeroed so that dividing by 1000 is exact.
            timeInMillis / 1000
        }

    companion object {
        val now: DateTime
            get() = Date().toDateTime()
    }
}

fun Date.toDateTime(): DateTime {

    // Each field is formatted on its own from the same Date; H gives 0 to 23 and M gives 1 to 12,
    // which matches timestamp's input.
    val hour = format("H").toInt()
    val minute = format("m").toInt()
    val year = format("yyyy").toInt()
    val month = format("M").toInt()
    val day = format("dd").toInt()
    val secs = format("s").toInt()

    return DateTime(
        year = year,
        month = month,
        day = day,
        hour = hour,
        minute = minute,
        second = secs
    )
}

fun Date.format(pattern: String): String {
    return SimpleDateFormat(pattern).format(this)
}
