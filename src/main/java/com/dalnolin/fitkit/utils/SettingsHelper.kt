package com.dalnolin.fitkit.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Opens the app's page in the system settings (for permissions refused for good).
 */
object SettingsHelper {

    fun openSettings(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }

    /** Nothing is held between calls; the screens call this when they end. */
    fun release() {
    }
}
