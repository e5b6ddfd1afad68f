package com.dalnolin.fitkit.permission

import android.app.Activity
import android.app.AlertDialog

/**
 * 申请权限前的说明对话框
 */
class PermissionRationale(activity: Activity, message: String, listener: OnConfirmListener, cancelable: Boolean) {

    interface OnConfirmListener {
        fun onConfirm()
    }

    private val dialog: AlertDialog = AlertDialog.Builder(activity)
        .setMessage(message)
        .setCancelable(cancelable)
        .setPositiveButton(android.R.string.ok) { _, _ -> listener.onConfirm() }
        .create()

    fun show() = dialog.show()

    fun isShowing(): Boolean = dialog.isShowing

    fun dismiss() = dialog.dismiss()
}
