package com.vallelia.ropeskipping.databinding

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.haibin.calendarview.CalendarView
import com.vallelia.ropeskipping.BR
import com.vallelia.ropeskipping.R
import com.vallelia.ropeskipping.mui.main.maindata.calendar.CalendarDataFragment

/**
 * Binding of layout fragment_calendar_data: vm's states -> month label, summary, marks, target,
 * progress, target part shown by targetVisible, share button hidden and app name shown while
 * shareEnabled; selectListener -> the calendar's month changes; clickProxy -> the buttons.
 */
class FragmentCalendarDataBinding(root: View) : ViewDataBinding(root) {
    @JvmField
    val calendarView: CalendarView = root.findViewById(R.id.calendarView)!!
    private val month: TextView = root.findViewById(R.id.calendar_month)!!
    private val appName: View = root.findViewById(R.id.calendar_app_name)!!
    private val share: View = root.findViewById(R.id.calendar_share)!!
    private val summary: TextView = root.findViewById(R.id.calendar_summary)!!
    private val targetGroup: View = root.findViewById(R.id.calendar_target_group)!!
    private val target: TextView = root.findViewById(R.id.calendar_target)!!
    private val progress: ProgressBar = root.findViewById(R.id.calendar_progress)!!
    private val edit: View = root.findViewById(R.id.calendar_edit)!!
    private val toSkip: View = root.findViewById(R.id.calendar_to_skip)!!

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        when (variableId) {
            BR.vm -> {
                val vm = value as CalendarDataFragment.DataCalendarStatesViewModel
                observe(vm.monthLabel) { month.text = it }
                observe(vm.summaryText) { summary.text = it }
                observe(vm.calendarDateMap) { calendarView.setSchemeDate(it) }
                observe(vm.targetText) { target.text = it }
                observe(vm.progress) { progress.progress = it.toInt() }
                observe(vm.targetVisible) { targetGroup.visibility = if (it) View.VISIBLE else View.GONE }
                observe(vm.shareEnabled) {
                    share.visibility = if (it) View.INVISIBLE else View.VISIBLE
                    appName.visibility = if (it) View.VISIBLE else View.INVISIBLE
                }
            }
            BR.selectListener -> calendarView.setOnMonthChangeListener(value as CalendarView.OnMonthChangeListener?)
            BR.clickProxy -> {
                val click = value as CalendarDataFragment.ClickHandler
                share.setOnClickListener { click.onShareCalendarClick(it) }
                edit.setOnClickListener { click.onEditClick(it) }
                toSkip.setOnClickListener { click.onSkipClick(it) }
            }
            else -> return false
        }
        return true
    }
}
