package com.dalnolin.fitkit.datastore

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import java.util.Locale

object ShareHelper {

    /**
     * 通过 FileProvider 把图片或视频分享给其他应用
     */
    @JvmStatic
    fun shareFile(activity: Activity, path: String, isImage: Boolean) {
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", File(path))
        val intent = Intent(Intent.ACTION_SEND)
            .setType(if (isImage) "image/*" else "video/*")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    @JvmStatic
    fun isChinese(): Boolean = Locale.getDefault().language == Locale.CHINESE.language
}
