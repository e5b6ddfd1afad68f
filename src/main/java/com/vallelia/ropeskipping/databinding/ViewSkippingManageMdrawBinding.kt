package com.vallelia.ropeskipping.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.vallelia.ropeskipping.R

/**
 * Binding of layout view_skipping_manage_mdraw (no variables): the on-screen layout (time digits,
 * count, target row) and the watermark layout (app name, date, time).
 */
class ViewSkippingManageMdrawBinding(root: View) : ViewDataBinding(root) {
    @JvmField val watermarkName: TextView = root.findViewById(R.id.watermark_name)!!
    @JvmField val watermarkDate: TextView = root.findViewById(R.id.watermark_date)!!
    @JvmField val watermarkLayout: View = root.findViewById(R.id.watermark_layout)!!
    @JvmField val watermarkTime: TextView = root.findViewById(R.id.watermark_time)!!
    @JvmField val minuteTens: TextView = root.findViewById(R.id.minute_tens)!!
    @JvmField val minuteOnes: TextView = root.findViewById(R.id.minute_ones)!!
    @JvmField val secondTens: TextView = root.findViewById(R.id.second_tens)!!
    @JvmField val secondOnes: TextView = root.findViewById(R.id.second_ones)!!
    @JvmField val drawLayout: View = root.findViewById(R.id.draw_layout)!!
    @JvmField val count: TextView = root.findViewById(R.id.count)!!
    @JvmField val targetLayout: View = root.findViewById(R.id.target_layout)!!
    @JvmField val target: TextView = root.findViewById(R.id.target)!!

    override fun setVariable(variableId: Int, value: Any?) = false
}
