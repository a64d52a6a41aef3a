package melsarix.android.core.utils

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
            timeInMillis / 1000
        }

    companion object {
        val now: DateTime
            get() = Date().toDateTime()
    }
}
