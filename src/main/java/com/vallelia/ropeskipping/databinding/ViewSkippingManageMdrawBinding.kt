package com.vallelia.ropeskipping.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.vallelia.ropeskipping.R

/**
 * Binding of layout view_skipping_manage_mdraw (no variables): l the on-screen layout (time
 * digits h i : j k, count n, target row o with target p), d the watermark layout (app name a,
 * date b, time e).
 */
class ViewSkippingManageMdrawBinding(root: View) : ViewDataBinding(root) {
    @JvmField val a: TextView = root.findViewById(R.id.watermark_name)!!
    @JvmField val b: TextView = root.findViewById(R.id.watermark_date)!!
    @JvmField val d: View = root.findViewById(R.id.watermark_layout)!!
    @JvmField val e: TextView = root.findViewById(R.id.watermark_time)!!
    @JvmField val h: TextView = root.findViewById(R.id.minute_tens)!!
    @JvmField val i: TextView = root.findViewById(R.id.minute_ones)!!
    @JvmField val j: TextView = root.findViewById(R.id.second_tens)!!
    @JvmField val k: TextView = root.findViewById(R.id.second_ones)!!
    @JvmField val l: View = root.findViewById(R.id.draw_layout)!!
    @JvmField val n: TextView = root.findViewById(R.id.count)!!
    @JvmField val o: View = root.findViewById(R.id.target_layout)!!
    @JvmField val p: TextView = root.findViewById(R.id.target)!!

    override fun setVariable(variableId: Int, value: Any?) = false
}
