package com.dalnolin.fitkit.datastore

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Dates of the local time zone (months are 1-12) and the app's date texts (the watermark's time and date). */
object DateFormatter {

    /** [year, month, day] of the epoch millis. */
    fun toDateParts(millis: Long): IntArray {
        val c = Calendar.getInstance().apply { timeInMillis = millis }
        return intArrayOf(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
    }

    /** First millisecond of the day. */
    fun dayStart(year: Int, month: Int, day: Int): Date =
        Calendar.getInstance().apply { clear(); set(year, month - 1, day) }.time

    /** Last millisecond of the day. */
    fun dayEnd(year: Int, month: Int, day: Int): Date = Date(dayStart(year, month, day + 1).time - 1)

    fun monthStart(year: Int, month: Int): Date = dayStart(year, month, 1)

    /** Last millisecond of the month's last day. */
    fun monthEnd(year: Int, month: Int): Date = Date(dayStart(year, month + 1, 1).time - 1)

    fun formatMonth(millis: Long): String = SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(Date(millis))

    fun formatTime(millis: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(millis))

    fun formatDate(millis: Long): String = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(Date(millis))
}
