package com.vallelia.base

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

abstract class BaseDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must be called before the dialog is created, which is why it is done in
        // onCreate.
        setStyle(STYLE_NORMAL, getStyleId())
    }

    abstract fun getLayoutId(): Int

    abstract fun getStyleId(): Int

    abstract fun getAnimationStyle(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before initViews so subclasses see the final window layout.
        applyWindowLayout()
        initViews(view)
    }

    abstract fun initViews(view: View)

    fun applyWindowLayout() {
        // Requires a dialog with a window; throws NullPointerException when the fragment is not
        // shown as a dialog.
        val window = dialog!!.window!!
        val params = window.attributes
        // Fills the screen in both directions, centered, using the subclass animation style.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.CENTER
        params.windowAnimations = getAnimationStyle()
        dialog!!.window!!.setAttributes(params)
    }
}
