package com.vallelia.ropeskipping.mui.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.dalnolin.fitkit.datastore.BitmapSaver
import com.dalnolin.fitkit.model.SkippingType
import com.vallelia.ropeskipping.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The share card of a finished session (mode, count, time, target, date), shown over the video.
 */
class MyShareImgView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    interface ShareCallback {
        fun onShareFinished()
    }

    private var card: Bitmap? = null

    /** Draws the card, shows it and writes it as the JPEG at path. */
    fun createShareImage(mode: SkippingType, duration: Int, count: Int, quantity: Int, path: String) {
        val bitmap = Bitmap.createBitmap(720, 960, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(33, 150, 243))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textAlign = Paint.Align.CENTER
            textSize = 48f
        }
        val modeName = when (mode) {
            SkippingType.TIME -> R.string.share_mode_time
            SkippingType.COUNT -> R.string.share_mode_count
            SkippingType.SPEED -> R.string.share_mode_speed
            SkippingType.FREE -> R.string.share_mode_free
        }
        canvas.drawText(context.getString(modeName), 360f, 200f, paint)
        paint.textSize = 160f
        canvas.drawText(count.toString(), 360f, 460f, paint)
        paint.textSize = 44f
        canvas.drawText(context.getString(R.string.share_card_time, duration / 60, duration % 60), 360f, 600f, paint)
        if (quantity > 0) {
            canvas.drawText(context.getString(R.string.share_card_target, quantity), 360f, 680f, paint)
        }
        canvas.drawText(SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(Date()), 360f, 860f, paint)
        card = bitmap
        setImageBitmap(bitmap)
        BitmapSaver.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG)
    }

    /** Moves the card onto the window, shrinks it away there, then calls back. */
    fun attachToWindow(decor: ViewGroup, callback: ShareCallback) {
        val overlay = ImageView(context).apply { setImageBitmap(card) }
        decor.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        visibility = INVISIBLE
        overlay.animate().scaleX(0.2f).scaleY(0.2f).alpha(0f).setDuration(800).withEndAction {
            decor.removeView(overlay)
            callback.onShareFinished()
        }.start()
    }
}
