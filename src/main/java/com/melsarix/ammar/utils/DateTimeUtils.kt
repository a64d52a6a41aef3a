/*
 * Date and time string helpers: relative phrasing via PrettyTime and Android DateUtils,
 * reformatting between patterns, parsing to Date, and the current date or time as text.
 */
package com.melsarix.ammar.utils

import android.text.format.DateUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.ocpsoft.prettytime.PrettyTime

fun prettifyTime(date: Date): String {
    val prettyTime = PrettyTime()
    return prettyTime.format(date)
}

/**
 * Reformats dateString from originalFormat into outputFromat. If parsing fails, it returns the
 * input unchanged.
 */
fun parseDateTime(dateString: String, originalFormat: String, outputFromat: String): String {
    val inputFormat = SimpleDateFormat(originalFormat, Locale.US)
    val date: Date
    var outputString = ""
    try {
        date = inputFormat.parse(dateString)!!
        val outputFormat = SimpleDateFormat(outputFromat, Locale("US"))
        outputString = outputFormat.format(date)
    } catch (e: ParseException) {
        e.printStackTrace()
        outputString = dateString
    }
    return outputString
}

@Throws(ParseException::class)
fun getDateObjectFromString(date: String, dateFormatSupplies: String): Date {
    val simpleDateFormat = SimpleDateFormat(dateFormatSupplies, Locale.getDefault())
    // Unlike parseDateTime, this parses with the default locale and lets ParseException reach the
    // caller.
    return simpleDateFormat.parse(date)!!
}

fun getCurrentDate(): String {
    // Gives an abbreviated weekday and month name, with the day of month unpadded.
    return SimpleDateFormat("EEE, d MMM yyyy", Locale("US")).format(Calendar.getInstance().time)
}

fun getCurrentTime(): String {
    // Gives a 12-hour clock with the hour zero-padded and an AM/PM marker.
    return SimpleDateFormat("hh:mm aaa", Locale("US")).format(Calendar.getInstance().time)
}

fun formatRelativeTime(time: Long): String {
    // The time is in seconds and is scaled to milliseconds, so 1700 becomes 1,700,000. The
    // resolution is at least one minute.
    return DateUtils.getRelativeTimeSpanString(time * 1000, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
}
