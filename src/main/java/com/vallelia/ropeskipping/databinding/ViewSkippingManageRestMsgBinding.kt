package com.vallelia.ropeskipping.databinding

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.vallelia.ropeskipping.R
import com.vallelia.ropeskipping.mui.jumprope.view.CircleProgressView

/** Binding of layout view_skipping_manage_rest_msg (no variables). */
class ViewSkippingManageRestMsgBinding(root: View) : ViewDataBinding(root) {
    @JvmField val restGroupText: TextView = root.findViewById(R.id.rest_group_text)!!
    @JvmField val restGroupProgress: ProgressBar = root.findViewById(R.id.rest_group_progress)!!
    @JvmField val restRing: CircleProgressView = root.findViewById(R.id.rest_ring)!!
    @JvmField val restSkip: View = root.findViewById(R.id.rest_skip)!!
    @JvmField val restSeconds: TextView = root.findViewById(R.id.rest_seconds)!!
    @JvmField val restTip: TextView = root.findViewById(R.id.rest_tip)!!

    override fun setVariable(variableId: Int, value: Any?) = false
}
