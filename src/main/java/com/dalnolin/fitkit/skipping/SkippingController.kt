/*
 * Runs one skipping-rope session on top of a VisionView: it reacts to each pose frame, checks that
 * a person stands fully in the detection area, counts skips, keeps a per-second timer and records
 * video with the skeleton and overlays painted on. Public calls such as startCheckHuman,
 * startSkipping, pauseSkipping, resumeCheckHuman, resumeSkipping and stopSkipping change the
 * session state. Pose frames arriving through onVisionOutput then drive checks, counting and frame
 * drawing according to that state. Each change that listeners should see is posted as a Message to
 * a main-looper Handler, whose callback updates state where needed and passes the event to every
 * registered SkippingStatusCallback. The timer is a single Runnable re-posted once per second on
 * the same Handler. attachViews must run before the other calls so the views, ticker and distances
 * exist, and release tears all of it down.
 */
package com.dalnolin.fitkit.skipping

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import com.dalnolin.fitkit.LandmarkType
import com.dalnolin.fitkit.Pose
import com.dalnolin.fitkit.SportState
import com.dalnolin.fitkit.VisionView
import com.dalnolin.fitkit.datastore.ScreenUtils
import com.dalnolin.fitkit.datastore.VoiceSpeaker
import com.dalnolin.fitkit.geometry.PoseUtils
import com.dalnolin.fitkit.model.SkippingType
import com.dotools.umlibrary.UMPostUtils
import java.io.File
import kotlin.math.abs

/**
 * One shared instance is used through getInstance; the private constructor only runs the init
 * block that builds the main-looper Handler.
 */
class SkippingController private constructor(): VisionView.OnVisionListener, SkippingListener {


    companion object {
        private val TAG = SkippingController::class.java.simpleName

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: SkippingController? = null
        fun getInstance(): SkippingController {
            if (instance == null) {
                synchronized(SkippingController::class.java) {
                    if (instance == null) {
                        instance = SkippingController()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Message codes read by handlerCallback; each is distinct, with readyMessage at 0, so each
     * event maps to exactly one branch.
     */
    private val startMessage = 1
    private val pauseMessage = 2
    private val resumeMessage = 3
    private val stopMessage = 4
    private val humanCheckMessage = 5
    private val humanCheckResultMessage = 6
    private val tooFarMessage = 7
    private val errorMessage = 8
    private val countMessage = 9
    private val updateMessage = 10
    private val resetMessage = 11
    private var readyMessage = 0

    /**
     * Radius in pixels of the dots drawn at each joint on the skeleton bitmap.
     */
    private val pointRadius = 15f


    private lateinit var handler: Handler


    /**
     * Runnable that calls tick. createTicker builds it from attachViews, the start and resume
     * branches and scheduleTick post it, pause, stop and release remove it, and release sets it to
     * null.
     */
    private var tickRunnable: Runnable? = null
    /**
     * Inner and outer distances passed to PoseUtils.isInDetectArea; attachViews overwrites these
     * defaults with 28 dp and 100 dp converted to pixels.
     */
    private var minDistance = 30f
    private var maxDistance = 60f
    /**
     * Listeners keyed by a caller-chosen name, so registering the same name again replaces the
     * earlier callback.
     */
    private val callbacks: HashMap<String, SkippingStatusCallback> = HashMap()

    /**
     * In TIME and SPEED modes this counts down the seconds left; in the other modes tick counts it
     * up as seconds elapsed.
     */
    private var remainingCount = 0

    private var remainingSeconds = 0

    /**
     * Degrees that both shoulder-hip-ankle angles must exceed for checkHumanPose to accept the
     * pose.
     */
    private var minAngle = 170

    /**
     * Set by onReady and cleared by flipCamera, so flipCamera changes the camera at most once per
     * onReady.
     */
    private var needFlipCamera = false

    /**
     * Read on the pose callback path and in the handler; the public calls and handlerCallback move
     * it through the SkippingState values.
     */
    private var state = SkippingState.STOPPED

    private var facing = VisionView.Facing.FRONT

    private var humanDetected = false

    private var tooFar = false

    private var screenWidth = 0

    private var screenHeight = 0

    /**
     * Empty until onVideoOutput stores the finished file's absolute path.
     */
    private var videoPath = ""

    private var visionView: VisionView? = null

    private var drawView: View? = null

    private var overlayView:View? = null

    private var bitmapPaint = Paint()

    private var linePaint = Paint()

    /**
     * Composited output frame rebuilt by drawFrame; reset and release recycle and null it together
     * with the overlay and skeleton bitmaps.
     */
    private var frameBitmap: Bitmap? = null

    private var skeletonBitmap: Bitmap? = null

    /**
     * Captured once from overlayView and reused for every frame until reset or release sets it to
     * null.
     */
    private var overlayBitmap: Bitmap? = null

    private var recordEnabled = false

    private var frameCanvas: Canvas? = null

    private var skeletonCanvas: Canvas? = null

    /**
     * True once a blank skeleton bitmap has been drawn after the pose was lost, so the blank is
     * not redrawn on every empty frame.
     */
    private var skelton_cleared = false

    private var skippingType: SkippingType = SkippingType.TIME

    private var targetCount = 0

    /**
     * Last count value received by onVisionOutput; a count message is sent only when the incoming
     * value differs from this.
     */
    private var frameCount = 0

    /**
     * Bones drawn by drawSkeleton; drawSkeleton handles the NOSE-to-NOSE entry separately, as a
     * line from the nose down to the shoulders.
     */
    private val landmarkPairs = listOf(
        LandmarkType.NOSE to LandmarkType.NOSE,
        LandmarkType.LEFT_WRIST to LandmarkType.LEFT_ELBOW,
        LandmarkType.LEFT_ELBOW to LandmarkType.LEFT_SHOULDER,
        LandmarkType.LEFT_SHOULDER to LandmarkType.RIGHT_SHOULDER,
        LandmarkType.RIGHT_SHOULDER to LandmarkType.RIGHT_ELBOW,
        LandmarkType.RIGHT_ELBOW to LandmarkType.RIGHT_WRIST,
        LandmarkType.LEFT_SHOULDER to LandmarkType.LEFT_HIP,
        LandmarkType.LEFT_HIP to LandmarkType.RIGHT_HIP,
        LandmarkType.RIGHT_HIP to LandmarkType.RIGHT_SHOULDER,
        LandmarkType.LEFT_HIP to LandmarkType.LEFT_KNEE,
        LandmarkType.LEFT_KNEE to LandmarkType.LEFT_ANKLE,
        LandmarkType.RIGHT_HIP to LandmarkType.RIGHT_KNEE,
        LandmarkType.RIGHT_KNEE to LandmarkType.RIGHT_ANKLE
    )


    // Dispatches state changes to the registered callbacks on the main thread
    private var handlerCallback = Handler.Callback {
        // checkHumanPose sends this once a person passes the check in READY_CHECK_HUMAN. The
        // camera facing is logged through UMPostUtils.onEventMap only if the view still has a
        // context.
        if (it.what == readyMessage) {
            state = SkippingState.READY
            visionView?.context?.let { context ->
                val params = HashMap<String, String>()
                params["type"] = facing.name
                UMPostUtils.onEventMap(
                    context.applicationContext, "flip_over_camera", params
                )
            }
            for (key in callbacks.keys) {
                callbacks[key]?.onReady()
            }
        } else if (it.what == resetMessage) {
            state = SkippingState.READY
            for (key in callbacks.keys) {
                callbacks[key]?.onReset()
            }
        } else if (it.what == startMessage) {
            // The first tick runs 800 ms after onStart, and each tick then re-posts itself every
            // second.
            state = SkippingState.STARTING
            for (key in callbacks.keys) {
                callbacks[key]?.onStart()
            }
            tickRunnable?.let { handler.postDelayed(it, 800) }

        } else if (it.what == pauseMessage) {
            // State becomes PAUSED only here, after pauseSkipping has already removed ticks and
            // paused recording.
            state = SkippingState.PAUSED
            for (key in callbacks.keys) {
                callbacks[key]?.onPause()
            }
        } else if (it.what == resumeMessage) {
            // resumeSkipping has already posted the next tick; this branch restores STARTING so
            // counting and per-frame checks carry on.
            state = SkippingState.STARTING
            for (key in callbacks.keys) {
                callbacks[key]?.onResume()
            }
        } else if (it.what == stopMessage) {
            // State is left as it is, because stopSkipping set STOPPED before the recorder
            // reported the file through onVideoOutput.
            for (key in callbacks.keys) {
                callbacks[key]?.onStop()
            }
        } else if (it.what == humanCheckMessage) {
            // obj carries the Boolean put there by resumeCheckHuman or sendHumanCheckResult.
            for (key in callbacks.keys) {
                callbacks[key]?.onResumeCheckHuman(it.obj as Boolean)
            }
        } else if (it.what == humanCheckResultMessage) {
            for (key in callbacks.keys) {
                callbacks[key]?.onCheckHuman(it.obj as Boolean)
            }
        } else if (it.what == tooFarMessage) {
            for (key in callbacks.keys) {
                callbacks[key]?.onTooFar()
            }
        } else if (it.what == errorMessage) {
            // This branch sets STOPPED and informs callbacks; it does not itself remove ticks or
            // stop the recorder.
            state = SkippingState.STOPPED
            for (key in callbacks.keys) {
                callbacks[key]?.onError(it.obj as Exception)
            }
        } else if (it.what == countMessage) {
            val count = it.obj as Int
            for (key in callbacks.keys) {
                callbacks[key]?.onCountChanged(count)
            }
            // In COUNT mode the session ends on the count message whose value equals targetCount;
            // with a target of 100 the stop happens when count 100 arrives.
            if (skippingType == SkippingType.COUNT && count == targetCount) {
                stopSkipping()
            }
        } else if (it.what == updateMessage) {
            // arg1 is the seconds within the current minute and arg2 the remaining or elapsed
            // count, as packed by scheduleTick.
            for (key in callbacks.keys) {
                callbacks[key]?.onTimeChanged(it.arg1, it.arg2)
            }
        }
        // Returning false lets the Handler fall through to its own handleMessage, which does
        // nothing because Handler is not subclassed.
        false
    }

    private fun initDimensions(visionView: VisionView) {
        // Converts the detection distances from dp so they scale with screen density.
        minDistance = ScreenUtils.dp2px(visionView.context, 28f)
        maxDistance = ScreenUtils.dp2px(visionView.context, 100f)
    }

    /**
     * Enables recording at 720p with a 2048000 bit rate into the given path, toggles the sport
     * state through resumeOrPauseSport and then starts the recorder. startSkipping calls this 500
     * ms after posting the start message.
     */
    private fun startRecording(visionView: VisionView, highQuality: Boolean, videoPath: String) {
        visionView.enableRecord(
            true,
            VisionView.VideoSize.RESOLUTION_720P,
            2048000,
            !highQuality,
            File(videoPath)
        )
        visionView.resumeOrPauseSport()
        visionView.startRecording()
    }

    /**
     * Decides for each frame whether a person is too far, in place and standing straight, and
     * stores the outcome in tooFar and humanDetected. It then reports according to state: ready
     * checks post readyMessage, resume checks may move to PAUSED, and during STARTING the result
     * goes to callbacks on every frame.
     */
    fun checkHumanPose(visionView: VisionView, pose: Pose) {
        if (pose.landmarks.isNotEmpty()) {
            val boundingBox = PoseUtils.getBoundingBox(pose.landmarks)
            // The reference area is a square of the view's width. With a 1080 px wide view it is
            // 1080 × 1080, so a body box under 1/20 of that, 58320 px², is treated as too far.
            val crossBox =
                RectF(0f, 0f, visionView.width.toFloat(), visionView.width.toFloat())
            val crossArea: Float =
                abs((crossBox.right - crossBox.left) * (crossBox.bottom - crossBox.top))
            val boxArea: Float =
                abs(boundingBox.right - boundingBox.left) * abs(boundingBox.bottom - boundingBox.top)
            // A small body box relative to the view means the person stands too far away
            if (crossArea / boxArea < 20) {
                // Both flags start false for a pose that is close enough; tooFar stays false and
                // only the loop below can set humanDetected.
                tooFar = false
                humanDetected = false
                val shldrR = pose.getLandmark(LandmarkType.RIGHT_SHOULDER)
                val hipR = pose.getLandmark(LandmarkType.RIGHT_HIP)
                val ankleR = pose.getLandmark(LandmarkType.RIGHT_ANKLE)
                val shldrL = pose.getLandmark(LandmarkType.LEFT_SHOULDER)
                val hipL = pose.getLandmark(LandmarkType.LEFT_HIP)
                val ankleL = pose.getLandmark(LandmarkType.LEFT_ANKLE)
                // PoseUtils.getAngle is given shoulder, hip and ankle, so the angle is measured at
                // the hip on each side.
                val poseR = PoseUtils.getAngle(shldrR, hipR, ankleR)
                val poseL = PoseUtils.getAngle(shldrL, hipL, ankleL)
                // Both shoulder, hip and ankle angles must exceed minAngle. Otherwise
                // humanDetected stays false for this frame.
                if (poseR > minAngle.toDouble() && poseL > minAngle.toDouble()) {
                    // Only the listed landmarks are checked. Each must score between 0.9 and 1.0
                    // and lie in the detect area, and the first failure clears humanDetected and
                    // ends the loop. If none of them is present, it stays false.
                    for (lm in pose.landmarks) {
                        if (lm.type == LandmarkType.LEFT_SHOULDER ||
                            lm.type == LandmarkType.RIGHT_SHOULDER ||
                            lm.type == LandmarkType.LEFT_HIP ||
                            lm.type == LandmarkType.RIGHT_HIP ||
                            lm.type == LandmarkType.LEFT_KNEE ||
                            lm.type == LandmarkType.RIGHT_KNEE ||
                            lm.type == LandmarkType.LEFT_FOOT_INDEX ||
                            lm.type == LandmarkType.RIGHT_FOOT_INDEX


                            ) {
                            if (0.9 <= lm.score && lm.score <= 1.0) {
                                if (PoseUtils.isInDetectArea(
                                        visionView,
                                        screenHeight,
                                        screenWidth,
                                        minDistance,
                                        maxDistance,
                                        PointF(
                                            visionView.translateX(lm.x),
                                            visionView.translateY(lm.y)
                                        )
                                    )
                                ) {
                                    humanDetected = true
                                } else {
                                    humanDetected = false
                                    break
                                }
                            } else {
                                humanDetected = false
                                break
                            }
                        }
                    }
                }
            } else {
                // A zero-area body box makes the ratio infinite, so it lands here as too far.
                humanDetected = false
                tooFar = true
            }
        } else {
            // With no landmarks, humanDetected is cleared but tooFar keeps whatever the previous
            // frame set.
            humanDetected = false
        }
        // While waiting to become ready, only success is acted on; a failing frame sends nothing.
        if (state == SkippingState.READY_CHECK_HUMAN) {
            if (humanDetected) {
                val msg = Message.obtain()
                msg.what = readyMessage
                handler.sendMessage(msg)
            }
        } else {
            // In a resume check, success moves state to PAUSED so that resumeSkipping accepts the
            // next call, and the result is reported either way as a resume check.
            if (state == SkippingState.RESUME_CHECK_HUMAN) {
                if (humanDetected) {
                    state = SkippingState.PAUSED
                }
                sendHumanCheckResult(tooFar, humanDetected, true)
            } else if (state == SkippingState.STARTING) {
                sendHumanCheckResult(tooFar, humanDetected, false)
            }
        }
    }

    /**
     * Builds one video frame. A fresh view-sized bitmap is cleared, a capture of drawView is
     * painted at the top left and the cached overlay along the bottom edge, and the bitmap then
     * goes to visionView.drawToEncode. Nothing is encoded if drawView is unset or its capture is
     * empty.
     */
    fun drawFrame(visionView: VisionView) {
        drawView?.let {
            frameBitmap =
                Bitmap.createBitmap(visionView.width, visionView.height, Bitmap.Config.ARGB_8888)
            frameCanvas = frameBitmap?.let { bitmap -> Canvas(bitmap) }
            frameCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

            val w = it.width
            val h = it.height
            val screenShot = captureView(it, Rect(0, 0, w, h), 1f)
            overlayView?.let { resultView ->
                if(overlayBitmap == null) {
                    if (resultView.visibility != View.VISIBLE) {
                        measureView(resultView, resultView.width, resultView.height)
                    }
                    val width = resultView.width
                    val height = resultView.height
                    overlayBitmap = captureView(resultView, Rect(0, 0, width, height), 1f)
                }
            }
            screenShot?.let { screenBitmap ->
                frameCanvas?.drawBitmap(screenBitmap, 0f, 0f, bitmapPaint)
                overlayBitmap?.let {bitmap->
                    frameCanvas?.drawBitmap(
                        bitmap,
                        0f,
                        ((frameBitmap?.height ?: 0) - bitmap.height).toFloat(),
                        bitmapPaint
                    )
                }
                frameBitmap?.let { visionView.drawToEncode(it, true) }
            }
        }
    }


    /**
     * Paints joints and bones on a new transparent bitmap for each frame and hands it to
     * visionView.draw. When the pose is empty it draws one blank bitmap to wipe the previous
     * skeleton, then stops drawing until landmarks return.
     */
    fun drawSkeleton(pose: Pose, visionView: VisionView) {
        if (pose.landmarks.isNotEmpty()) {
            skeletonBitmap = Bitmap.createBitmap(
                visionView.width,
                visionView.height,
                Bitmap.Config.ARGB_8888
            )
            skeletonCanvas = skeletonBitmap?.let { Canvas(it) }

            for (pair in landmarkPairs) {
                // Indexing by ordinal requires pose.landmarks to hold one entry per LandmarkType
                // in ordinal order. x and y are used as they are: transformPose maps both to view pixels.
                if (pose.landmarks[pair.first.ordinal].score > 0.5 && pose.landmarks[pair.second.ordinal].score > 0.5) {
                    // The nose entry draws a dot at the nose and a neck line down to the shoulders
                    // in place of a nose-to-nose segment.
                    if (pose.landmarks[pair.first.ordinal].type == LandmarkType.NOSE) {
                        val startX = pose.landmarks[pair.first.ordinal].x
                        val startY =
                            pose.landmarks[pair.first.ordinal].y
                        skeletonCanvas?.drawCircle(startX, startY, pointRadius, linePaint)
                        val leftX = pose.getLandmark(LandmarkType.LEFT_SHOULDER).x
                        val rightX = pose.getLandmark(LandmarkType.RIGHT_SHOULDER).x
                        val leftY = pose.getLandmark(LandmarkType.LEFT_SHOULDER).y
                        val rightY = pose.getLandmark(LandmarkType.RIGHT_SHOULDER).y
                        // endX is the midpoint of the two shoulders, e.g. 400 and 600 give 500.
                        val endX =
                            if (leftX > rightX) {
                                leftX - (leftX - rightX) / 2
                            } else {
                                leftX + (rightX - leftX) / 2
                            }

                        // Both branches reduce to the smaller shoulder y: left 700 and right 680
                        // gives 680, the higher shoulder on screen, and 5 px is added when
                        // drawing.
                        val endY =
                            if (leftY > rightY) {
                                leftY - (leftY - rightY) - startY + startY
                            } else {
                                startY + (rightY - (rightY - leftY) - startY)
                            }
                        skeletonCanvas?.drawLine(startX, startY, endX, endY + 5f, linePaint)
                    } else {
                        val startX = pose.landmarks[pair.first.ordinal].x
                        val startY =
                            pose.landmarks[pair.first.ordinal].y
                        val endX = pose.landmarks[pair.second.ordinal].x
                        val endY =
                            pose.landmarks[pair.second.ordinal].y
                        skeletonCanvas?.drawCircle(startX, startY, pointRadius, linePaint)
                        skeletonCanvas?.drawCircle(endX, endY, pointRadius, linePaint)
                        skeletonCanvas?.drawLine(startX, startY, endX, endY, linePaint)
                    }
                }
            }
            skeletonBitmap?.let { visionView.draw(it) }
            // Clearing the flag means the next empty frame wipes the skeleton again.
            skelton_cleared = false
        } else {
            // Only a skeleton that was drawn needs wiping, and only once each time the pose is
            // lost.
            if (!skelton_cleared && skeletonBitmap != null) {
                skelton_cleared = true
                skeletonBitmap =
                    Bitmap.createBitmap(
                        visionView.width,
                        visionView.height,
                        Bitmap.Config.ARGB_8888
                    )
                visionView.draw(skeletonBitmap!!)
            }
        }
    }

    /**
     * Decides whether onVisionOutput draws the skeleton for each frame.
     */
    override fun setRecordingEnabled(enabled: Boolean) {
        this.recordEnabled = enabled
    }

    override fun getVideoPath(): String {
        return videoPath
    }

    /**
     * Toggles between front and back camera, but only when onReady has armed needFlipCamera. The
     * flag is cleared first, so repeated calls do nothing until the next onReady.
     */
    override fun flipCamera(){
        if(needFlipCamera) {
            needFlipCamera = false
            facing = if (facing == VisionView.Facing.FRONT) {
                VisionView.Facing.BACK
            } else {
                VisionView.Facing.FRONT
            }
            visionView?.setCameraFacing(facing)
        }
    }

    /**
     * Renders a view into a new bitmap the size of the bounds times scale, shifted by the bounds'
     * origin so that region lands at 0,0. Bounds 0,0,1080,400 at scale 0.5 give a 540 × 200
     * bitmap, and a scaled area of zero or less returns null.
     */
    fun captureView(targetView: View, bounds: Rect, scale: Float): Bitmap? {
        val width = (bounds.width() * scale).toInt()
        val height = (bounds.height() * scale).toInt()
        val dx = -bounds.left * scale
        val dy = -bounds.top * scale
        if (width * height <= 0) {
            return null
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val matrix = Matrix()
        matrix.preScale(scale, scale)
        matrix.postTranslate(dx, dy)
        canvas.setMatrix(matrix)
        targetView.draw(canvas)
        return bitmap
    }

    /**
     * Builds the tick Runnable once, so the same object can be posted and later removed with
     * removeCallbacks.
     */
    private fun createTicker() {
        if (tickRunnable == null) {
            tickRunnable = Runnable { tick() }
        }
    }


    /**
     * Runs once per second on the main looper. TIME and SPEED count down until remainingCount
     * reaches 0 and then stop the session; other types count up and reschedule on every tick.
     */
    private fun tick() {
        if (skippingType == SkippingType.TIME || skippingType == SkippingType.SPEED) {
            if (remainingCount > 0) {
                // remainingSeconds is the position within the current minute. For a target of 90
                // it starts at 30, so the first tick makes it 29 while remainingCount drops to 89;
                // at 0 it wraps to 60 and then 59.
                if (remainingSeconds == 0) {
                    remainingSeconds = 60
                }
                remainingCount--
                remainingSeconds--

                if (targetCount > 0) {
                    // Voice cues fire on the tick whose new remainingCount equals half the target
                    // or 11; with a target of 60 the half-time cue plays at 30. If both match, as
                    // with a target of 22 or 23, only the half-time cue plays.
                    if (targetCount / 2 == remainingCount) {
                        VoiceSpeaker.getInstance()
                            .speakHalfTime()
                    } else if (11 == remainingCount) {
                        VoiceSpeaker.getInstance()
                            .speakLastTenSeconds()
                    }
                }

                // scheduleTick reports the new values to callbacks and queues the next tick a
                // second later.
                scheduleTick()
            } else {
                // The tick that finds nothing left does not reschedule, and stopSkipping removes
                // any pending tick.
                stopSkipping()
            }
        } else {
            // When counting up, remainingSeconds wraps only after scheduleTick has sent it, so
            // callbacks see 59, then 60, then 1.
            remainingCount++
            remainingSeconds++

            scheduleTick()

            if (remainingSeconds >= 60) {
                remainingSeconds = 0
            }
        }
    }

    /**
     * COUNT leaves remainingCount and remainingSeconds as they are, and reset zeroes them before
     * calling this. TIME starts remainingSeconds at the target's seconds within its minute, so a
     * whole number of minutes starts at 0 and the first tick wraps it to 59.
     */
    override fun setSkipping(skippingType: SkippingType, targetCount: Int) {
        // SPEED always runs a fixed 60-second countdown whatever targetCount is, though
        // targetCount is still stored.
        this.skippingType = skippingType
        this.targetCount = targetCount
        if (skippingType == SkippingType.TIME) {
            this.remainingCount = targetCount
            this.remainingSeconds = targetCount % 60
        } else if (skippingType == SkippingType.SPEED) {
            this.remainingCount = 60
            this.remainingSeconds = 60
        }
    }

    /**
     * Gives a view a size without a layout pass from its parent: exact width and height up to the
     * limit, then a layout at its measured size so that draw renders it.
     */
    fun measureView(view: View, width: Int, height: Int) {
        view.layout(0, 0, width, height)
        view.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    /**
     * The handler uses the main looper, so handlerCallback and every tick run on the UI thread
     * whichever thread sends the message.
     */
    init {
        handler = Handler(
            Looper.getMainLooper(),
            handlerCallback
        )
    }

    /**
     * Binds the views for one session, always resets to the front camera and registers this object
     * as the VisionView listener, so pose frames start arriving here. Distances are set now and
     * recomputed 1 s later by initDimensions. A null resultView leaves the previous overlayView in
     * place.
     */
    override fun attachViews(
        visionView: VisionView,
        drawShowOverlay: View,
        resultView: View?
    ) {
        this.visionView = visionView
        this.drawView = drawShowOverlay
        resultView?.let {
            overlayView = it
        }
        this.facing = VisionView.Facing.FRONT
        screenWidth = ScreenUtils.getScreenWidth(visionView.context.applicationContext)
        screenHeight = ScreenUtils.getScreenHeight(visionView.context.applicationContext)
        visionView.setCameraFacing(facing)
        visionView.setOnVisionListener(this)

        visionView.postDelayed({
            initDimensions(visionView)
        }, 1000)
        minDistance = ScreenUtils.dp2px(visionView.context, 28f)
        maxDistance = ScreenUtils.dp2px(visionView.context, 100f)
        createTicker()
    }

    override fun getTargetCount(): Int {
        return targetCount
    }

    /**
     * Returns to READY without detaching the views. Counters are cleared and bitmaps recycled so
     * drawFrame recaptures the overlay. setSkipping then restores the TIME or SPEED start values
     * from the stored type and target before callbacks get onReset.
     */
    override fun reset() {
        try {
            remainingCount = 0
            remainingSeconds = 0
            state = SkippingState.STOPPED
            if (frameBitmap != null && frameBitmap?.isRecycled == false) {
                frameBitmap?.recycle()
            }
            if (overlayBitmap != null && overlayBitmap?.isRecycled == false) {
                overlayBitmap?.recycle()
            }
            if (skeletonBitmap != null && skeletonBitmap?.isRecycled == false) {
                skeletonBitmap?.recycle()
            }
            frameBitmap = null
            overlayBitmap = null
            skeletonBitmap = null
            setSkipping(skippingType, targetCount)
            val msg = Message.obtain()
            msg.what = resetMessage
            handler.sendMessage(msg)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only moves the state; checkHumanPose then posts readyMessage on the first frame that passes.
     */
    override fun startCheckHuman() {
        try {
            if (state != SkippingState.READY_CHECK_HUMAN) {
                state = SkippingState.READY_CHECK_HUMAN
                Log.e(TAG, "setCheckHuman")
            }
        } catch (e: java.lang.Exception) {
            val msg = Message.obtain()
            msg.what = errorMessage
            msg.obj = e
            handler.sendMessage(msg)
        }
    }

    /**
     * Ends the session: bitmaps are recycled, the VisionView is destroyed and pending ticks are
     * removed. The finally block clears callbacks and view references and drops the ticker even if
     * that work throws, and attachViews must run again before reuse.
     */
    override fun release() {
        try {
            state = SkippingState.STOPPED
            if (frameBitmap != null && frameBitmap?.isRecycled == false) {
                frameBitmap?.recycle()
            }
            if (overlayBitmap != null && overlayBitmap?.isRecycled == false) {
                overlayBitmap?.recycle()
            }
            if (skeletonBitmap != null && skeletonBitmap?.isRecycled == false) {
                skeletonBitmap?.recycle()
            }
            frameBitmap = null
            overlayBitmap = null
            skeletonBitmap = null
            visionView?.onDestroy()
            tickRunnable?.let { handler.removeCallbacks(it) }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            remainingCount = 0
            remainingSeconds = 0
            callbacks.clear()
            tickRunnable = null
            visionView = null
            drawView = null
            overlayView = null
        }
    }

    /**
     * Posts the start message first so callbacks get onStart and the first tick is queued, then
     * starts recording 500 ms later through the VisionView's own queue. State becomes STARTING
     * only when the handler runs.
     */
    override fun startSkipping(path: String, highResolution: Boolean) {
        try {
            val msg = Message.obtain()
            msg.what = startMessage
            handler.sendMessage(msg)
            visionView?.let {
                it.postDelayed(Runnable {
                    startRecording(it, highResolution, path)
                }, 500)
            }
            Log.e(TAG, "startSkipping:$path")
        } catch (e: java.lang.Exception) {
            val msg = Message.obtain()
            msg.what = errorMessage
            msg.obj = e
            handler.sendMessage(msg)
        }
    }

    /**
     * Ignored when already stopped or paused. Ticks are removed first so no seconds pass during
     * the pause, and the state becomes PAUSED only once pauseMessage is handled.
     */
    override fun pauseSkipping() {
        try {
            if (state != SkippingState.STOPPED &&
                state != SkippingState.PAUSED
            ) {
                tickRunnable?.let { handler.removeCallbacks(it) }
                visionView?.resumeOrPauseSport()
                visionView?.pauseRecording()
                Log.e(
                    TAG,
                    "pauseSkipping"
                )
                val msg = Message.obtain()
                msg.what = pauseMessage
                handler.sendMessage(msg)
            }
        } catch (e: Exception) {
            val msg = Message.obtain()
            msg.what = errorMessage
            msg.obj = e
            handler.sendMessage(msg)
        }
    }

    /**
     * A new callback hears only events posted after it is registered; nothing earlier is replayed.
     */
    fun registerCallback(
        className: String,
        skippingStatusCallbacks: SkippingStatusCallback
    ) {
        callbacks[className] = skippingStatusCallbacks
    }

    /**
     * Accepted only in PAUSED, which a passing resume check sets. Sport and recording are resumed
     * only if the view reports isSportPaused, and the next tick is posted 300 ms later.
     */
    override fun resumeSkipping() {
        try {
            if (state == SkippingState.PAUSED) {
                visionView?.let {
                    if (it.isSportPaused) {
                        it.resumeOrPauseSport()
                        visionView?.resumeRecording()
                    }
                    Log.e(
                        TAG, "resumeSkipping"
                    )
                    val msg = Message.obtain()
                    msg.what = resumeMessage
                    handler.sendMessage(msg)
                    tickRunnable?.let { it1 -> handler.postDelayed(it1, 300) }
                }
            }
        } catch (e: Exception) {
            val msg = Message.obtain()
            msg.what = errorMessage
            msg.obj = e
            handler.sendMessage(msg)
        }
    }

    /**
     * Enters the resume check and at once tells callbacks onResumeCheckHuman(false), so they start
     * from a not-detected result until frames report.
     */
    override fun resumeCheckHuman() {
        if (state != SkippingState.RESUME_CHECK_HUMAN) {
            state = SkippingState.RESUME_CHECK_HUMAN
            Log.e(TAG, "resume_check_human")
            val msg = Message.obtain()
            msg.what = humanCheckMessage
            msg.obj = false
            handler.sendMessage(msg)
        }
    }

    override fun getFrameCount(): Int {
        return frameCount
    }

    override fun getSkippingType(): SkippingType {
        return skippingType
    }

    override fun getState(): SkippingState {
        return state
    }

    /**
     * Does nothing once STOPPED, so the calls from tick and from the count branch cannot stop
     * twice. Callbacks get onStop later, when the recorder reports the file through onVideoOutput.
     */
    override fun stopSkipping() {
        try {
            if (state != SkippingState.STOPPED) {
                state = SkippingState.STOPPED
                visionView?.resumeOrPauseSport()
                visionView?.stopRecording()
                tickRunnable?.let { handler.removeCallbacks(it) }
            }
        } catch (e: Exception) {
            val msg = Message.obtain()
            msg.what = errorMessage
            msg.obj = e
            handler.sendMessage(msg)
        }
    }

    fun unregisterCallback(className: String) {
        callbacks.remove(className)
    }


    /**
     * Arms one camera flip and rebuilds the paints: a smoothing bitmap paint for compositing
     * frames and a green 10 px paint for skeleton dots and lines.
     */
    override fun onReady() {
        needFlipCamera = true
        bitmapPaint = Paint()
        bitmapPaint.isAntiAlias = true
        bitmapPaint.isFilterBitmap = true
        linePaint = Paint()
        linePaint.color = Color.parseColor("#00FF00")
        linePaint.style = Paint.Style.FILL_AND_STROKE
        linePaint.strokeCap = Paint.Cap.SQUARE
        linePaint.strokeJoin = Paint.Join.ROUND
        linePaint.strokeWidth = 10f
        linePaint.isAntiAlias = true
        linePaint.isFilterBitmap = true

    }

    /**
     * Stores the finished video path before posting stopMessage, so getVideoPath already returns
     * it when callbacks handle onStop.
     */
    override fun onVideoOutput(outputFile: File) {
        videoPath = outputFile.absolutePath
        val msg = Message.obtain()
        msg.what = stopMessage
        handler.sendMessage(msg)
        Log.e(TAG, "path:$videoPath")
    }

    /**
     * Errors from the vision pipeline take the same route as local exceptions, setting STOPPED on
     * the main thread.
     */
    override fun onVisionError(exception: Exception) {
        val msg = Message.obtain()
        msg.what = errorMessage
        msg.obj = exception
        handler.sendMessage(msg)
    }

    /**
     * Entry point for each frame from VisionView. The skeleton is drawn only with recording
     * enabled and the person check runs unless paused. In STARTING, a changed frameCount becomes
     * the new skip count and a recorded frame is composed. Any exception becomes an error message.
     */
    override fun onVisionOutput(pose: Pose, frameCount: Int) {
        try {
            visionView?.let {
                if (recordEnabled) {
                    drawSkeleton(pose, it)
                }
                if (state != SkippingState.PAUSED) {
                    checkHumanPose(it, pose)
                }
                // Counts are reported only while STARTING and only on a change; frames carrying
                // 12, 12 and 13 after 11 produce two messages.
                if (state == SkippingState.STARTING) {
                    if (this.frameCount != frameCount) {
                        this.frameCount = frameCount
                        val msg = Message.obtain()
                        msg.what = countMessage
                        msg.obj = this.frameCount
                        handler.sendMessage(msg)
                    }
                    drawFrame(it)
                }
            }
        } catch (e: java.lang.Exception) {
            val msg = Message.obtain()
            msg.what = errorMessage
            msg.obj = e
            handler.sendMessage(msg)
        }
    }

    override fun onVisionOutput(pose: Pose, sportState: SportState, totalFrame: Int) {

    }

    /**
     * For TIME and SPEED this gives the seconds already used: a target of 90 with 89 left gives 1,
     * and SPEED with 45 left gives 15. Other types return the counted-up seconds as they are.
     */
    override fun getRemainingCount(): Int {
        return when (skippingType) {
            SkippingType.TIME -> targetCount - remainingCount
            SkippingType.SPEED -> 60 - remainingCount
            else -> remainingCount
        }
    }

    /**
     * Sends the current seconds and count to callbacks, then queues the next tick. tickRunnable
     * must be set, which attachViews ensures and release undoes.
     */
    private fun scheduleTick() {
        val msg = Message.obtain()
        msg.what = updateMessage
        msg.arg1 = remainingSeconds
        msg.arg2 = remainingCount
        handler.sendMessage(msg)
        handler.postDelayed(tickRunnable!!, 1000L)
    }

    /**
     * Too far takes precedence and sends only tooFarMessage. Otherwise resume picks
     * onResumeCheckHuman and the counting path picks onCheckHuman, both carrying hasHuman.
     */
    private fun sendHumanCheckResult(
        tooFar: Boolean,
        hasHuman: Boolean,
        resume: Boolean
    ) {
        if (tooFar) {
            val msg = Message.obtain()
            msg.what = tooFarMessage
            handler.sendMessage(msg)
        } else {
            val msg = Message.obtain()
            if (resume) {
                msg.what = humanCheckMessage
            } else {
                msg.what = humanCheckResultMessage
            }
            msg.obj = hasHuman
            handler.sendMessage(msg)
        }
    }

}
