package com.dalnolin.fitkit.datastore

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.widget.ImageView
import com.vallelia.ropeskipping.R

object DialogHelper {

    /**
     * Saves the training card image to path and shows it with the month total and daily target;
     * its share button shares the saved image.
     */
    fun showTrainShareDialog(activity: Activity, path: String, total: Int, target: Int, bitmap: Bitmap) {
        BitmapSaver.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG)
        val image = ImageView(activity).apply {
            adjustViewBounds = true
            setImageBitmap(bitmap)
        }
        AlertDialog.Builder(activity)
            .setMessage(activity.getString(R.string.calendar_share_summary, total, target))
            .setView(image)
            .setPositiveButton(R.string.calendar_share) { _, _ -> ShareHelper.shareFile(activity, path, true) }
            .show()
    }
}
