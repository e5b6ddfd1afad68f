package com.vallelia.ropeskipping.databinding

import android.view.View
import androidx.databinding.ViewDataBinding
import com.vallelia.ropeskipping.BR
import com.vallelia.ropeskipping.R
import com.vallelia.ropeskipping.mui.share.ShareActivity
import com.vallelia.ropeskipping.ui.share.ShareActivity as UiShareActivity

/**
 * Binding of layout activity_share: variable clickHandler -> the buttons' clicks. Both share
 * screens use it; feedback (mui) and settings (ui) show only for the handler that has them.
 */
class ActivityShareBinding(private val root: View) : ViewDataBinding(root) {

    private fun click(id: Int, action: (View) -> Unit) {
        root.findViewById<View>(id)!!.apply { visibility = View.VISIBLE }.setOnClickListener { action(it) }
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != BR.clickHandler) return false
        when (value) {
            is ShareActivity.ClickHandler -> {
                click(R.id.share_to_save, value::onSaveImageClick)
                click(R.id.share_save_video, value::onSaveVideoClick)
                click(R.id.share_pictures, value::onSharePicturesClick)
                click(R.id.share_done, value::onDoneClick)
                click(R.id.share_close, value::onCloseClick)
                click(R.id.share_feedback, value::onFeedbackClick)
            }
            is UiShareActivity.ClickHandler -> {
                click(R.id.share_to_save, value::onSavePictureClick)
                click(R.id.share_save_video, value::onSaveVideoClick)
                click(R.id.share_pictures, value::onSharePicturesClick)
                click(R.id.share_done, value::onCloseClick)
                click(R.id.share_close, value::onBackClick)
                click(R.id.share_settings, value::onOpenSettingsClick)
            }
        }
        return true
    }
}
