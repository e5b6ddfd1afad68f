package com.vallelia.ropeskipping.mui.jumprope.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatTextView
import com.dalnolin.fitkit.model.SkippingType
import com.dalnolin.fitkit.skipping.SkippingController
import com.dalnolin.fitkit.skipping.SkippingStatusCallback
import com.vallelia.ropeskipping.R

/**
 * The message line of the skipping screen: the blinking hint while the person is looked for, a
 * 3-2-1 countdown before a start (after the human check or a reset for the next group) or a
 * resume (after the resume check passes), then the mode text.
 */
class SkippingMsgView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    private var countDownCallback: CountDownCallback? = null
    private var counting = false

    init {
        if (!isInEditMode) {
            SkippingController.getInstance().registerCallback("SkippingMsgView", object : SkippingStatusCallback {
                override fun onReady() = countDown(true)
                override fun onReset() = countDown(true)
                override fun onResumeCheckHuman(hasHuman: Boolean) {
                    if (hasHuman) countDown(false) else playHintAnimation()
                }
                override fun onStart() {}
                override fun onPause() {}
                override fun onResume() {}
                override fun onStop() {}
                override fun onCheckHuman(hasHuman: Boolean) {}
                override fun onTooFar() {}
                override fun onError(e: Exception) {}
                override fun onCountChanged(count: Int) {}
                override fun onTimeChanged(seconds: Int, totalSeconds: Int) {}
            })
        }
    }

    fun setCountDownCallback(callback: CountDownCallback) {
        countDownCallback = callback
    }

    fun getModeText(): String = context.getString(
        when (SkippingController.getInstance().getSkippingType()) {
            SkippingType.TIME -> R.string.skipping_mode_time
            SkippingType.COUNT -> R.string.skipping_mode_count
            SkippingType.SPEED -> R.string.skipping_mode_speed
            else -> R.string.skipping_mode_free
        }
    )

    fun playHintAnimation() {
        text = context.getString(R.string.voice_skipping)
        startAnimation(AlphaAnimation(1f, 0.3f).apply {
            duration = 800
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        })
    }

    /** restart: a (re)start follows the countdown, else a resume. Repeated calls while it runs are dropped. */
    private fun countDown(restart: Boolean) {
        if (counting) return
        counting = true
        clearAnimation()
        var left = 3
        post(object : Runnable {
            override fun run() {
                if (left > 0) {
                    text = (left--).toString()
                    postDelayed(this, 1000)
                    return
                }
                counting = false
                text = getModeText()
                if (restart) countDownCallback?.onCountdownRestart() else countDownCallback?.onCountdownDone()
            }
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SkippingController.getInstance().unregisterCallback("SkippingMsgView")
    }

    interface CountDownCallback {
        fun onCountdownRestart()
        fun onCountdownDone()
    }
}
