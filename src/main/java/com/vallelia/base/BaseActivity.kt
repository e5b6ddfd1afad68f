package com.vallelia.base

import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.appcompat.app.AppCompatActivity
import com.dalnolin.fitkit.common.BarUtil

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Runnables are posted with this activity as the token, so onDestroy can drop only its own
     * pending callbacks.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Keeps the font scale at 1 regardless of the system setting.
     */
    override fun getResources(): Resources = super.getResources()?.apply {
        if (configuration.fontScale != 1f) {
            val config = baseContext.resources.configuration.apply {
                fontScale = 1f
            }
            updateConfiguration(config, displayMetrics)
        }
    }!!

    fun postAt(
        r: Runnable, uptimeMillis: Long
    ): Boolean = mainHandler.postAtTime(r, this, uptimeMillis)

    /**
     * A negative delay is clamped to 0, so -50 becomes 0 and the runnable is queued at the current
     * uptime.
     */
    fun postDelayed(
        r: Runnable, delayMillis: Long
    ): Boolean = postAt(
        r, SystemClock.uptimeMillis() + delayMillis.coerceAtLeast(0L)
    )

    override fun onCreate(savedInstanceState: Bundle?) {

        BarUtil.setColor(this, Color.TRANSPARENT)
        BarUtil.setLightMode(this, true)

        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only messages tokened with this activity are removed.
        mainHandler.removeCallbacksAndMessages(this)
    }
}
