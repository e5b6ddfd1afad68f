package com.vallelia.ropeskipping.databinding

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.databinding.ViewStubProxy
import com.dalnolin.fitkit.VisionView
import com.vallelia.ropeskipping.R
import com.vallelia.ropeskipping.mui.jumprope.view.SkippingDrawView
import com.vallelia.ropeskipping.mui.jumprope.view.SkippingMsgView
import com.vallelia.ropeskipping.mui.jumprope.view.SkippingRestMsgView

/** Binding of layout view_skipping_manage (no variables). */
class ViewSkippingManageBinding(root: View) : ViewDataBinding(root) {
    @JvmField val msgView: SkippingMsgView = root.findViewById(R.id.msg_view)!!
    @JvmField val visionView: VisionView = root.findViewById(R.id.vision_view)!!
    @JvmField val drawContainer: SkippingDrawView = root.findViewById(R.id.draw_container)!!
    @JvmField val restMsgView: SkippingRestMsgView = root.findViewById(R.id.rest_msg_view)!!
    @JvmField val groupLayout: View = root.findViewById(R.id.group_layout)!!
    @JvmField val groupProgress: ProgressBar = root.findViewById(R.id.group_progress)!!
    @JvmField val groupCurrent: TextView = root.findViewById(R.id.group_current)!!
    @JvmField val groupTotal: TextView = root.findViewById(R.id.group_total)!!
    @JvmField val controlLayout: View = root.findViewById(R.id.control_layout)!!
    @JvmField val flip: View = root.findViewById(R.id.flip)!!
    @JvmField val pause: View = root.findViewById(R.id.pause)!!
    @JvmField val resume: View = root.findViewById(R.id.resume)!!
    @JvmField val exit: View = root.findViewById(R.id.exit)!!
    @JvmField val guideStub = ViewStubProxy(root.findViewById(R.id.guide_stub)!!)

    override fun setVariable(variableId: Int, value: Any?) = false
}
