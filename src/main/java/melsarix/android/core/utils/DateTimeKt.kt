@file:JvmName("DateTimeKt")

package melsarix.android.core.utils

import java.text.SimpleDateFormat
import java.util.Date

fun Date.toDateTime(): DateTime {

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
