package com.dalnolin.fitkit.datastore

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.widget.ImageView
import com.dotools.umlibrary.UMPostUtils
import com.vallelia.ropeskipping.R
import com.vallelia.ropeskipping.model.bean.MedalShow

/**
 * The app's dialogs and the medal share card; one dialog at a time.
 */
object DialogHelper {
    private var dialog: Dialog? = null

    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    /** Asks whether the count was accurate and reports the answer as the "accuracy_feedback" event. */
    fun showAccuracyFeedbackDialog(activity: Activity) {
        dismissDialog()
        val report = { answer: String ->
            UMPostUtils.onEventMap(activity.applicationContext, "accuracy_feedback", mapOf("result" to answer))
        }
        dialog = AlertDialog.Builder(activity)
            .setMessage(R.string.accuracy_feedback_title)
            .setPositiveButton(R.string.accuracy_feedback_accurate) { _, _ -> report("accurate") }
            .setNegativeButton(R.string.accuracy_feedback_inaccurate) { _, _ -> report("inaccurate") }
            .show()
    }

    /** Draws the medal as a JPEG card at path and shares it. */
    fun shareMedal(activity: Activity, path: String, medal: MedalShow) {
        val bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(230, 180, 40) }
        canvas.drawCircle(300f, 250f, 160f, paint)
        paint.color = Color.BLACK
        paint.textSize = 40f
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(medal.name, 300f, 520f, paint)
        BitmapSaver.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG)
        ShareHelper.shareFile(activity, path, true)
    }

    /**
     * Saves the training card image to path and shows it with the month total and daily target;
     * its share button shares the saved image.
     */
    fun showTrainShareDialog(activity: Activity, path: String, total: Int, target: Int, bitmap: Bitmap) {
        dismissDialog()
        BitmapSaver.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG)
        val image = ImageView(activity).apply {
            adjustViewBounds = true
            setImageBitmap(bitmap)
        }
        dialog = AlertDialog.Builder(activity)
            .setMessage(activity.getString(R.string.calendar_share_summary, total, target))
            .setView(image)
            .setPositiveButton(R.string.calendar_share) { _, _ -> ShareHelper.shareFile(activity, path, true) }
            .show()
    }
}
