package com.vallelia.ropeskipping.model.bean

import java.util.ArrayList

data class DataStatisticsWeekAndMonthShow(
    var dataList: ArrayList<WeekOrMonthListShow>? =null,
    var charViewDate:Array<Double>? =null,
    var trainingDataShow: TrainingDataShow?=null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DataStatisticsWeekAndMonthShow

        if (dataList != other.dataList) return false
        if (charViewDate != null) {
            if (other.charViewDate == null) return false
            if (!charViewDate.contentEquals(other.charViewDate)) return false
        } else if (other.charViewDate != null) return false
        if (trainingDataShow != other.trainingDataShow) return false

        return true
    }

    override fun hashCode(): Int {
        var result = dataList?.hashCode() ?: 0
        result = 31 * result + (charViewDate?.contentHashCode() ?: 0)
        result = 31 * result + (trainingDataShow?.hashCode() ?: 0)
        return result
    }


}
