package com.vallelia.ropeskipping.databinding

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.vallelia.ropeskipping.R
import com.vallelia.ropeskipping.mui.jumprope.view.CircleProgressView

/**
 * Binding of layout view_skipping_manage_rest_msg (no variables): group text a, group bar b, rest
 * ring c, skip-rest button e, seconds left f, mode text g.
 */
class ViewSkippingManageRestMsgBinding(root: View) : ViewDataBinding(root) {
    @JvmField val a: TextView = root.findViewById(R.id.rest_group_text)!!
    @JvmField val b: ProgressBar = root.findViewById(R.id.rest_group_progress)!!
    @JvmField val c: CircleProgressView = root.findViewById(R.id.rest_ring)!!
    @JvmField val e: View = root.findViewById(R.id.rest_skip)!!
    @JvmField val f: TextView = root.findViewById(R.id.rest_seconds)!!
    @JvmField val g: TextView = root.findViewById(R.id.rest_tip)!!

    override fun setVariable(variableId: Int, value: Any?) = false
}
