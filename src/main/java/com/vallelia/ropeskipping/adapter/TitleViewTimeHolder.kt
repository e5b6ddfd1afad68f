package com.vallelia.ropeskipping.adapter

import androidx.recyclerview.widget.RecyclerView
import com.dalnolin.fitkit.util.DateUtil
import com.vallelia.ropeskipping.R
import com.vallelia.ropeskipping.databinding.ItemDataTitleTimeBinding

class TitleViewTimeHolder(val binding: ItemDataTitleTimeBinding) : RecyclerView.ViewHolder(binding.root) {

    // type 1 shows the current week's date range, type 2 the current month's
    fun bindTitle(type:Int){
        val context = binding.root.context
        when(type){
            1->{
                val timeDate = DateUtil.getYearMonthDayByTime(System.currentTimeMillis())
                val month = context.resources.getString(R.string.month)
                val day = context.resources.getString(R.string.day_two)
                val dates = DateUtil.getWeekDates(timeDate[0], timeDate[1], timeDate[2])
                val firstTime = dates[0]!!
                val firstData = DateUtil.getYearMonthDayByTime(firstTime.time)
                val lastTime = dates[dates.size - 1]!!
                val lastData = DateUtil.getYearMonthDayByTime(lastTime.time)

                binding.setTitle(context.resources.getString(2131951701))
                binding.setTime(
                    firstData[1].toString() + month + firstData[2].toString() + day
                            + "-"
                            +lastData[1].toString() + month + lastData[2].toString() + day
                )
            }
            2->{
                val timeDate = DateUtil.getYearMonthDayByTime(System.currentTimeMillis())
                val year = timeDate[0]
                val month = timeDate[1]
                binding.setTitle(context.resources.getString(2131951701))
                val month1= context.resources.getString(R.string.month)
                val day = context.resources.getString(R.string.day_two)
                val endDay = DateUtil.getMaxMonthDay(year, month)
                binding.setTime(
                "$month$month1" +
                "1$day" +
                "-" +
                "$month${month1}${endDay}$day")

            }

            else->{
                binding.setTitle(context.resources.getString(2131951980))
            }
        }
    }


    companion object
}
