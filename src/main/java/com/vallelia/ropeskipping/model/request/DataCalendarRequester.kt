package com.vallelia.ropeskipping.model.request

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalnolin.fitkit.calendar.CalendarDate
import com.dalnolin.fitkit.datastore.DateFormatter
import com.vallelia.ropeskipping.model.AppRepository
import com.vallelia.ropeskipping.model.bean.DataCalendarShow
import java.util.Date

/** Reads the saved skipping records for the calendar page. */
class DataCalendarRequester : ViewModel() {
    /** The range's total skips and one mark per day with skips. */
    val calendarData = MutableLiveData<DataCalendarShow>()

    /** The range's total skips. */
    val todayTargetData = MutableLiveData<Int>()

    fun requestCalendarData(start: Date, end: Date) {
        val marks = HashMap<String, CalendarDate>()
        var total = 0
        for (record in AppRepository.getSkippingRecordDao().findBetween(start.time, end.time)) {
            val (year, month, day) = DateFormatter.toDateParts(record.time)
            val date = CalendarDate(year, month, day, record.count)
            marks[date.key] = date.copy(count = (marks[date.key]?.count ?: 0) + record.count)
            total += record.count
        }
        calendarData.value = DataCalendarShow(marks, total)
    }

    fun requestToDayTargetData(start: Date, end: Date) {
        todayTargetData.value = AppRepository.getSkippingRecordDao().findBetween(start.time, end.time).sumOf { it.count }
    }
}
