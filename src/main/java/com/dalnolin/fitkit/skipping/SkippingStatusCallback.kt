package com.dalnolin.fitkit.skipping

/**
 * Session events SkippingController dispatches on the main thread to each registered callback.
 */
interface SkippingStatusCallback {
    fun onReady()
    fun onReset()
    fun onStart()
    fun onPause()
    fun onResume()
    fun onStop()
    fun onResumeCheckHuman(hasHuman: Boolean)
    fun onCheckHuman(hasHuman: Boolean)
    fun onTooFar()
    fun onError(e: Exception)
    fun onCountChanged(count: Int)

    /** seconds: position within the current minute; totalSeconds: the whole counter. */
    fun onTimeChanged(seconds: Int, totalSeconds: Int)
}
