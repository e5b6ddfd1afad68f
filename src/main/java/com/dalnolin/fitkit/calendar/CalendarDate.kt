package com.dalnolin.fitkit.calendar

/**
 * One marked day of the calendar (month is 1-12) with the skips done that day; kept in the
 * calendar's map under [key].
 */
data class CalendarDate(val year: Int, val month: Int, val day: Int, val count: Int) {
    /** "yyyyMMdd", the key the calendar view looks marks up by. */
    val key: String get() = String.format(java.util.Locale.US, "%04d%02d%02d", year, month, day)
}
