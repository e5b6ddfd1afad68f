package com.dalnolin.fitkit.datastore

import android.os.SystemClock
import android.view.View

/** Click helpers: a listener that drops taps within 500 ms of the last one, and a short press fade. */
object ViewClickUtils {
    private const val INTERVAL = 500L

    fun setOnThrottleClickListener(view: View, listener: (View) -> Unit) {
        var last = -INTERVAL
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (now - last >= INTERVAL) {
                last = now
                listener(it)
            }
        }
    }

    /** Dims target for a moment after view is pressed. */
    fun applyPressEffect(view: View, target: View) {
        target.alpha = 0.5f
        view.postDelayed({ target.alpha = 1f }, 150)
    }
}
