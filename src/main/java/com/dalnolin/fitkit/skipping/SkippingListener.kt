package com.dalnolin.fitkit.skipping

import android.view.View
import com.dalnolin.fitkit.VisionView
import com.dalnolin.fitkit.model.SkippingType

/**
 * What the skipping screen asks of a session controller.
 */
interface SkippingListener {
    fun attachViews(visionView: VisionView, drawShowOverlay: View, resultView: View? = null)
    fun setSkipping(skippingType: SkippingType, targetCount: Int)
    fun setRecordingEnabled(enabled: Boolean)
    fun startCheckHuman()
    fun startSkipping(path: String, highResolution: Boolean)
    fun pauseSkipping()
    fun resumeCheckHuman()
    fun resumeSkipping()
    fun stopSkipping()
    fun reset()
    fun release()
    fun flipCamera()
    fun getState(): SkippingState
    fun getSkippingType(): SkippingType
    fun getTargetCount(): Int
    fun getFrameCount(): Int
    fun getRemainingCount(): Int
    fun getVideoPath(): String
}
