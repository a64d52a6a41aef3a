/*
 * Formats dates for display: relative phrases, conversion between two patterns, parsing, and the
 * current date or time as text.
 */
package melsarix.android.core.utils

import android.text.format.DateUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.ocpsoft.prettytime.PrettyTime

fun prettifyTime(date: Date): String {
    val p = PrettyTime()
    return p.format(date)
}

/**
 * Returns the re-formatted date, or dateString unchanged when it does not match originalFormat.
 */
fun parseDateTime(dateString: String, originalFormat: String, outputFromat: String): String {
    val simpleDateFormat = SimpleDateFormat(originalFormat, Locale.US)
    var d: Date? = null
    try {
        d = simpleDateFormat.parse(dateString)
        val outputFormat = SimpleDateFormat(outputFromat, Locale("US"))
        return outputFormat.format(d)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    return dateString
}

@Throws(ParseException::class)
fun getDateObjectFromString(date: String, dateFormatSupplies: String): Date {
    val dateFormatSupplied = SimpleDateFormat(dateFormatSupplies, Locale.getDefault())

    return dateFormatSupplied.parse(date)
}



fun getCurrentDate(): String {
    val dateFormat = SimpleDateFormat("EEE, d MMM yyyy", Locale("US"))
    return dateFormat.format(Calendar.getInstance().time)
}

fun getCurrentTime(): String {
    // Uses a 12-hour clock with an AM/PM marker.
    val dateFormat = SimpleDateFormat("hh:mm aaa", Locale("US"))
    return dateFormat.format(Calendar.getInstance().time)
}
/**
 * time is in epoch seconds, hence the * 1000; MINUTE_IN_MILLIS makes minutes the smallest unit
 * shown.
 */
fun formatRelativeTime(time: Long): String {
    return DateUtils.getRelativeTimeSpanString(
        time * 1000,
        System.currentTimeMillis(),
        DateUtils.MINUTE_IN_MILLIS
    ).toString()
}
