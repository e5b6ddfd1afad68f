package com.dalnolin.fitkit.permission

import android.app.Activity

/**
 * 同一时间只显示一个权限说明对话框
 */
class PermissionHelper private constructor() {

    private var rationale: PermissionRationale? = null

    companion object {
        private val INSTANCE = PermissionHelper()

        @JvmStatic
        fun getInstance(): PermissionHelper = INSTANCE
    }

    fun showRationale(
        activity: Activity, message: String, listener: PermissionRationale.OnConfirmListener, cancelable: Boolean = true
    ) {
        dismiss()
        rationale = PermissionRationale(activity, message, listener, cancelable).apply { show() }
    }

    fun isShowing(): Boolean = rationale?.isShowing() == true

    fun dismiss() {
        rationale?.dismiss()
        rationale = null
    }
}
