package com.dalnolin.fitkit.datastore

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Date texts of the app (the watermark's time and date). */
object DateFormatter {
    fun formatTime(millis: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(millis))

    fun formatDate(millis: Long): String = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(Date(millis))
}
