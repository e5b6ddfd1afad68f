package com.vallelia.ropeskipping.model.bean

import com.dalnolin.fitkit.calendar.CalendarDate
import java.util.HashMap

data class DataCalendarShow(
    var calendarDateMap: HashMap<String, CalendarDate>,
    var skippingCount:Int
)
