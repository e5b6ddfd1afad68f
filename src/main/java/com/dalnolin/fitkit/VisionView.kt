package com.dalnolin.fitkit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import com.dalnolin.fitkit.counting.SquatCounter2
import com.dalnolin.fitkit.detector.PoseResult
import com.dalnolin.fitkit.overlay.PoseOverlayView
import java.io.File

/**
 * Camera view of a skipping session. Its device (camera, pose model, video encoder) hands it the
 * detector results; it maps them to screen poses, counts jumps with SquatCounter2 while the sport
 * runs, shows the skeleton it is given and records the frames given to drawToEncode.
 */
class VisionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PoseOverlayView(context, attrs, defStyleAttr), VisionDevice.Sink {

    enum class Facing { FRONT, BACK }

    enum class VideoSize(val width: Int, val height: Int) { RESOLUTION_720P(720, 1280) }

    interface OnVisionListener {
        fun onReady()
        fun onVisionOutput(pose: Pose, frameCount: Int)
        fun onVisionOutput(pose: Pose, sportState: SportState, totalFrame: Int)
        fun onVideoOutput(outputFile: File)
        fun onVisionError(exception: Exception)
    }

    val device = VisionDevice(this)
    private val mainHandler = Handler(Looper.getMainLooper())
    private var listener: OnVisionListener? = null
    private var counter = SquatCounter2()
    private var count = 0
    private var totalFrame = 0

    /** The sport starts paused: poses are reported but not counted until resumeOrPauseSport. */
    var isSportPaused = true
        private set

    private var recordEnabled = false
    private var videoSize = VideoSize.RESOLUTION_720P
    private var bitRate = 0
    private var recordAudio = false
    private var outputFile: File? = null
    private var recording = false
    private var recordingPaused = false
    private var skeleton: Bitmap? = null

    fun setCameraFacing(facing: Facing) {
        device.openCamera(facing == Facing.FRONT)
    }

    fun setOnVisionListener(listener: OnVisionListener) {
        this.listener = listener
    }

    fun enableRecord(enabled: Boolean, videoSize: VideoSize, bitRate: Int, recordAudio: Boolean, outputFile: File) {
        this.recordEnabled = enabled
        this.videoSize = videoSize
        this.bitRate = bitRate
        this.recordAudio = recordAudio
        this.outputFile = outputFile
    }

    fun resumeOrPauseSport() {
        isSportPaused = !isSportPaused
    }

    /** Each recording is one sport: the jump count starts again from 0. */
    fun startRecording() {
        counter = SquatCounter2()
        count = 0
        val file = outputFile ?: return
        if (recordEnabled) {
            recording = device.startEncoder(file, videoSize.width, videoSize.height, bitRate, recordAudio)
            recordingPaused = false
        }
    }

    fun pauseRecording() {
        recordingPaused = true
    }

    fun resumeRecording() {
        recordingPaused = false
    }

    fun stopRecording() {
        if (!recording) return
        recording = false
        device.stopEncoder()?.let { listener?.onVideoOutput(it) }
    }

    /** Shows a skeleton bitmap over the camera picture. */
    fun draw(bitmap: Bitmap) {
        skeleton = bitmap
        invalidate()
    }

    /** Hands a composed frame to the video encoder; recycle drops the bitmap once encoded. */
    fun drawToEncode(bitmap: Bitmap, recycle: Boolean) {
        if (recording && !recordingPaused) {
            device.encode(bitmap)
        }
        if (recycle) bitmap.recycle()
    }

    fun onDestroy() {
        mainHandler.removeCallbacksAndMessages(null)
        listener = null
        recording = false
        device.stopEncoder()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        skeleton?.takeIf { !it.isRecycled }?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        computeTransform()
    }

    override fun onCameraOpened(width: Int, height: Int, mirrored: Boolean) {
        setAspectRatio(width, height, 0, mirrored)
        mainHandler.post { listener?.onReady() }
    }

    override fun onDetectorResult(result: PoseResult) {
        val pose = transformPose(result)
        if (!isSportPaused && pose.landmarks.isNotEmpty()) {
            val rep = counter.detect(context, pose)
            if (rep.counted) count += rep.count
        }
        totalFrame++
        listener?.onVisionOutput(pose, count)
        listener?.onVisionOutput(pose, if (isSportPaused) SportState.PAUSED else SportState.RUNNING, totalFrame)
    }

    override fun onDeviceError(exception: Exception) {
        listener?.onVisionError(exception)
    }
}
