package com.vallelia.base

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    /**
     * Set in onAttach; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: AppCompatActivity

    internal val handler: Handler = Handler(Looper.getMainLooper())

    fun postAt(
        r: Runnable, uptimeMillis: Long
    ): Boolean = handler.postAtTime(r, this, uptimeMillis)

    fun postDelayed(
        r: Runnable, delayMillis: Long
    ): Boolean = postAt(
        r, SystemClock.uptimeMillis() + delayMillis.coerceAtLeast(0L)
    )

    val appContext: Context get() = hostActivity.applicationContext

    val hostActivity: AppCompatActivity get() = mActivity

    fun setActivity(activity: AppCompatActivity) {
        this.mActivity = activity
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must be an AppCompatActivity, or this throws ClassCastException.
        setActivity(activity = context as AppCompatActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only callbacks posted with this fragment as the token are removed.
        handler.removeCallbacksAndMessages(this)
    }
}
