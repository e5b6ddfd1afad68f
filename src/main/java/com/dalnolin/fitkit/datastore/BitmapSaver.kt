package com.dalnolin.fitkit.datastore

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream

object BitmapSaver {
    fun saveBitmap(bmp: Bitmap, path: String, format: Bitmap.CompressFormat) {
        try {
            // Redraws into a new ARGB_8888 bitmap so compression always starts from that pixel
            // config.
            val image = Bitmap.createBitmap(bmp.width, bmp.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(image)
            canvas.drawBitmap(bmp, null, Rect(0, 0, bmp.width, bmp.height), null)

            val baos = ByteArrayOutputStream()
            image.compress(format, 100, baos)
            var options = 100

            // 逐步降低质量，直到压缩结果不超过 2MB
            while (baos.toByteArray().size / 1024 > 2048 && options > 0) {
                baos.reset()
                // Quality steps 100, 90, 80 and so on down to 0; integer KB division lets up to
                // 2049*1024-1 bytes pass. A lossless format keeps its size and is saved at 0.
                options -= 10
                image.compress(format, options, baos)
            }

            // Compresses again at the final quality instead of writing the buffered bytes; the file
            // is opened only now and closed even if compress throws.
            FileOutputStream(path).use { os ->
                image.compress(format, options, os)
                os.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
