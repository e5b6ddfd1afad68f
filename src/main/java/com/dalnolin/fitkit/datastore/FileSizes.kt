/*
 * Gives a file's length in bytes, or 0 when the file does not exist.
 */
package com.dalnolin.fitkit.datastore

import java.io.File

object FileSizes {
    fun getFileSize(file: File): Long {
        return if (file.exists()) file.length() else 0
    }
}
