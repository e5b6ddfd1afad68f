package com.dalnolin.fitkit.constants

import android.Manifest

object AppPermissions {

    /**
     * 保存图片、视频到相册所需的权限
     */
    @JvmField
    val STORAGE = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
}
