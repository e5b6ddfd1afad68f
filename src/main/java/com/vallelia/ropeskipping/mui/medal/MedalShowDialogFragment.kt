package com.vallelia.ropeskipping.mui.medal

import android.view.View
import android.widget.TextView
import com.vallelia.base.BaseDialogFragment
import com.vallelia.ropeskipping.R
import com.vallelia.ropeskipping.model.bean.MedalShow

/**
 * Popup of newly earned medals: "get" views them, "share" shares the first, close cancels.
 */
class MedalShowDialogFragment : BaseDialogFragment() {

    interface OnShowMedalListener {
        fun onGet()
        fun onShare(medalShow: MedalShow)
        fun onCancel()
    }

    private var medals: List<MedalShow> = emptyList()
    private var listener: OnShowMedalListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_medal_show

    override fun getStyleId(): Int = android.R.style.Theme_Translucent_NoTitleBar

    override fun getAnimationStyle(): Int = 0

    /** May come after showNow: the shown names follow. */
    fun setMedals(medals: List<MedalShow>) {
        this.medals = medals
        view?.let { showNames(it) }
    }

    fun setOnShowMedalListener(listener: OnShowMedalListener) {
        this.listener = listener
    }

    override fun initViews(view: View) {
        showNames(view)
        view.findViewById<View>(R.id.medal_get)!!.setOnClickListener {
            listener?.onGet()
            dismiss()
        }
        view.findViewById<View>(R.id.medal_share)!!.setOnClickListener { listener?.onShare(medals[0]) }
        view.findViewById<View>(R.id.medal_close)!!.setOnClickListener {
            listener?.onCancel()
            dismiss()
        }
    }

    private fun showNames(view: View) {
        view.findViewById<TextView>(R.id.medal_names)!!.text = medals.joinToString("\n") { it.name }
    }
}
