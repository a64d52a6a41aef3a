/*
 * Converts a Date into the core DateTime by formatting each field with SimpleDateFormat and
 * parsing the digits as Ints.
 */
package com.melsarix.ammar.utils

import java.text.SimpleDateFormat
import java.util.Date
import melsarix.android.core.utils.DateTime

/**
 * Uses the default locale and time zone. "M" gives months 1 to 12, and "H" gives hours 0 to 23.
 */
fun Date.toDateTime(): DateTime = DateTime(
    year = this.format("yyyy").toInt(),
    month = this.format("M").toInt(),
    day = this.format("dd").toInt(),
    hour = this.format("H").toInt(),
    minute = this.format("m").toInt(),
    second = this.format("s").toInt()
)

fun Date.format(pattern: String): String {
    return SimpleDateFormat(pattern).format(this)
}
