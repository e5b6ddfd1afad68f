/*
 * Manages the app's image and video files under DCIM/AISkipping on shared storage and registers
 * them with the Android media store. moveToMediaStore is the main path. From Android O it takes
 * the file name from the old path, asks insertMediaUri for a new MediaStore entry, streams the
 * bytes into it with copyFileToUri and then requests a media scan; before O it renames the file
 * into the legacy folder. deleteMediaFile removes a file and then notifies the media scanner
 * twice, once by broadcast and once through MediaScannerConnection. Apart from the two fixed
 * folder paths, the object keeps no state.
 */
package com.dalnolin.fitkit.datastore

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream

object MediaFiles {
    /**
     * Both paths end in a slash so that a bare file name can be appended, and they are computed
     * once, when the object is first used.
     */
    private val IMAGE_DIR =
        Environment.getExternalStorageDirectory().path + "/DCIM/AISkipping/Image/"
    private val VIDEO_DIR =
        Environment.getExternalStorageDirectory().path + "/DCIM/AISkipping/Video/"

    fun getImageDir() = IMAGE_DIR

    fun getVideoDir() = VIDEO_DIR
    /**
     * Creates the folder along with any missing parents; a path that already exists, even as a
     * plain file, is left as it is.
     */
    fun ensureDirectory(path: String) {
        val imageFolder = File(path)
        if (!imageFolder.exists()) {
            imageFolder.mkdirs()
        }
    }

    /**
     * Deletes only the direct entries, and a subfolder that still holds files stays because
     * File.delete removes only empty folders; a null or missing directory does nothing.
     */
    fun clearDirectory(directory: File?) {
        if (directory == null) return
        if (directory.exists()) {
            val files = directory.listFiles()
            if (files != null && files.isNotEmpty()) {
                files.forEach {
                    it.delete()
                }
            }
        }
    }

    /**
     * Returns true when no regular file was at the path, otherwise what delete reported; the media
     * notifications below run in both cases.
     */
    fun deleteMediaFile(context: Context, filePath: String): Boolean {
        var result = true
        val file = File(filePath)

        if (file.isFile && file.exists()) {
            // 删除指定的文件
            result = file.delete()
        }

        //通知系统 ,删除媒体库
        try {
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

            // The authority must match a FileProvider declared for this package, and a path
            // outside its configured roots throws; the catch absorbs that so the scan still runs.
            intent.data = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                File(filePath)
            )
            context.sendBroadcast(intent)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }

        scanMediaFile(context, filePath)
        return result
    }

    fun scanMediaFile(context: Context, filePath: String) {
        MediaScannerConnection.scanFile(context, arrayOf(filePath), null, null)
    }

    fun fileExists(path: String): Boolean {
        return File(path).exists()
    }

    /**
     * For "/sdcard/DCIM/a.jpg" this gives "a.jpg"; a path with no slash comes back whole, and a
     * path ending in a slash gives an empty string.
     */
    fun getFileName(path: String?): String {
        if (path.isNullOrEmpty()) return ""
        val parts = path.split("/".toRegex()).toTypedArray()
        if (parts.isNotEmpty()) {
            return parts[parts.size - 1]
        }
        return ""
    }

    fun insertMediaUri(context: Context, isVideo: Boolean, name: String): Uri? {
        return try {
            val contentResolver: ContentResolver = context.contentResolver
            val values = ContentValues()
            // The part after the last dot becomes the MIME subtype, e.g. "run.mp4" gives
            // "video/mp4"; with no dot the whole name is used. Images take the MIME type known for
            // that extension ("jpg" is "image/jpeg"; MediaStore rejects "image/jpg").
            val arr = name.split(".")
            if (isVideo) {
                // From Q the folder is given relative to shared storage; older versions store the
                // absolute DATA path instead, and both name the same folder as VIDEO_DIR.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(
                        MediaStore.Video.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_DCIM + File.separator + "AISkipping" + File.separator + "Video"
                    )
                } else {
                    values.put(MediaStore.Video.Media.DATA, VIDEO_DIR + name)
                }
                values.put(MediaStore.Video.Media.DISPLAY_NAME, name)
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/" + arr[arr.lastIndex])
                values.put(MediaStore.Video.Media.TITLE, name)
                values.put(MediaStore.Video.Media.TITLE, name)
                // MediaStore dates are in seconds, so the millisecond clock is divided by 1000.
                values.put(
                    MediaStore.Video.Media.DATE_MODIFIED,
                    System.currentTimeMillis() / 1000
                )

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentResolver.insert(
                        MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                        values
                    )
                } else {
                    contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(
                        MediaStore.Images.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_DCIM + File.separator + "AISkipping" + File.separator + "Image"
                    )
                } else {
                    values.put(MediaStore.Images.Media.DATA, IMAGE_DIR + name)
                }
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
                values.put(
                    MediaStore.Images.Media.MIME_TYPE,
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(arr[arr.lastIndex])
                )
                values.put(MediaStore.Images.Media.TITLE, name)
                values.put(
                    MediaStore.Images.Media.DATE_MODIFIED,
                    System.currentTimeMillis() / 1000
                )

                values.put(MediaStore.Images.Media.TITLE, name)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentResolver.insert(
                        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                        values
                    )
                } else {
                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Apart from this exception path, insert itself can return null, so callers must check
            // the result.
            null
        }
    }

    /**
     * From O the file is copied into a new MediaStore entry and the original stays (a failed copy
     * deletes the entry); older versions rename it. Returns the legacy path, or null if insert,
     * copy or rename fails.
     */
    fun moveToMediaStore(context: Context, oldPathStr: String, isVideo: Boolean): String? {
        val fileName = getFileName(oldPathStr)
        val dir = if (isVideo) VIDEO_DIR else IMAGE_DIR
        var result: String? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val originalFile = File(oldPathStr)
                val uri = insertMediaUri(context.applicationContext, isVideo, fileName)
                uri?.let {
                    if (copyFileToUri(context.applicationContext, originalFile.absolutePath, uri)) {
                        // The path that is scanned and returned is built from the folder constant,
                        // not read back from the new entry.
                        scanMediaFile(context.applicationContext, dir + fileName)
                        result = dir + fileName
                    } else {
                        // Removes the row just inserted, so a failed copy leaves no empty media
                        // entry.
                        context.applicationContext.contentResolver.delete(uri, null, null)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception ends with null, because result is set only after the copy and the
                // scan succeed.
                return result
            }
        } else {
            val originalFile = File(oldPathStr)
            val fileTransfer = File(dir + fileName)
            // renameTo creates no folders, so the target folder must already exist, for example
            // through ensureDirectory.
            if (originalFile.renameTo(fileTransfer)) {
                scanMediaFile(context.applicationContext, dir + fileName)
                result = dir + fileName
            }
        }
        return result
    }

    /**
     * A missing source file returns false with nothing copied; a null uri throws inside the try
     * and returns false.
     */
    fun copyFileToUri(context: Context, oldPath: String, uri: Uri?): Boolean {
        val resolver: ContentResolver = context.contentResolver
        var os: OutputStream? = null
        var ins: InputStream? = null
        var result = false
        try {
            // The output is opened before the source is checked, so a missing source leaves the
            // entry unwritten and returns false.
            os = resolver.openOutputStream(uri!!, "rw")
            val file = File(oldPath)
            if (file.exists()) {
                ins = FileInputStream(file)
                // Copies in 1 KB chunks and flushes after each; a 2500-byte file takes writes of
                // 1024, 1024 and 452 bytes.
                val buffer = ByteArray(1024)
                while (true) {
                    val length = ins.read(buffer)
                    if (length == -1) {
                        break
                    }
                    os!!.write(buffer, 0, length)
                    os.flush()
                }
                // This is reached only once read returns -1, so a failure part-way through leaves
                // result false.
                result = true
            }
        } catch (e: Exception) {
            // 复制失败时返回 false
        } finally {
            try {
                // Input is closed before output; errors while closing are printed and do not
                // change the result.
                ins?.close()
                os?.close()
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }
        return result
    }
}
