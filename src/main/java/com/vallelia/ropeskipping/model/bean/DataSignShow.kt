package com.vallelia.ropeskipping.model.bean

import com.dalnolin.fitkit.calendar.CalendarDate
import java.util.HashMap

data class DataSignShow(
    var calendarDateMap: HashMap<String, CalendarDate>,
    var totalNum:String
)
