package com.dalnolin.fitkit.skipping

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.dalnolin.fitkit.LandmarkType
import com.dalnolin.fitkit.VisionView
import com.dalnolin.fitkit.detector.PoseLandmark
import com.dalnolin.fitkit.detector.PoseResult
import com.dalnolin.fitkit.model.SkippingType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class SkippingControllerTest {
    private val controller = SkippingController.getInstance()
    private val events = mutableListOf<String>()
    private val counts = mutableListOf<Int>()
    private val times = mutableListOf<Int>()
    private lateinit var vision: VisionView
    private lateinit var path: String

    private val recorder = object : SkippingStatusCallback {
        override fun onReady() { events += "ready" }
        override fun onReset() { events += "reset" }
        override fun onStart() { events += "start" }
        override fun onPause() { events += "pause" }
        override fun onResume() { events += "resume" }
        override fun onStop() { events += "stop" }
        override fun onResumeCheckHuman(hasHuman: Boolean) { events += "human $hasHuman" }
        override fun onCheckHuman(hasHuman: Boolean) {}
        override fun onTooFar() {}
        override fun onError(e: Exception) { events += "error" }
        override fun onCountChanged(count: Int) { counts += count }
        override fun onTimeChanged(seconds: Int, totalSeconds: Int) { times += totalSeconds }
    }

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        path = File(activity.filesDir, "s.mp4").path
        vision = VisionView(activity)
        val draw = View(activity)
        val root = FrameLayout(activity)
        root.addView(vision, FrameLayout.LayoutParams(360, 640))
        root.addView(draw, FrameLayout.LayoutParams(360, 200))
        activity.setContentView(root)
        controller.attachViews(vision, draw)
        controller.setRecordingEnabled(true)
        controller.registerCallback("test", recorder)
        idle(10)
    }

    @After
    fun tearDown() = controller.release()

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** One person facing the camera, in video pixels (720 x 1280), lifted by [lift]. */
    private fun person(lift: Float = 0f, size: Float = 1f, score: Float = 0.95f, ankleDx: Float = 0f) =
        PoseResult((0 until 33).map { i ->
            val y = when { i < 9 -> 300f; i < 11 -> 340f; i < 13 -> 400f; i < 23 -> 550f; i < 25 -> 700f; i < 27 -> 900f; else -> 1020f }
            val dx = when { i < 11 -> 10f; i < 13 -> 40f; i < 23 -> 90f; i < 27 -> 40f; else -> 40f + ankleDx }
            val side = if (i % 2 == 1) 1f else -1f
            PoseLandmark(i, 360f + side * dx * size, 660f + (y - 660f) * size - lift, 0f, score)
        })

    private fun feed(result: PoseResult) {
        vision.device.feed(result)
        idle(100)
    }

    /** Standing, then jumps up and down; the counter counts a jump once the next one is seen. */
    private fun jumps(n: Int) {
        feed(person())
        repeat(n + 1) { feed(person(lift = 60f)); feed(person()) }
        feed(person(lift = 60f))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun sessionChecksTheHumanDrawsTheSkeletonCountsJumpsTicksDownAndStopsWithTheVideo() {
        controller.setSkipping(SkippingType.TIME, 5)
        controller.startCheckHuman()
        feed(person())
        assertEquals(listOf("ready"), events)
        val ankle = vision.transformPose(person()).getLandmark(LandmarkType.LEFT_ANKLE)
        val shown = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888).also { vision.draw(Canvas(it)) }
        assertEquals(Color.GREEN, shown.getPixel(ankle.x.toInt(), ankle.y.toInt()))
        controller.startSkipping(path, false)
        idle(600)
        jumps(3)
        assertEquals(listOf(1, 2, 3), counts.filter { it > 0 })
        assertEquals(3, controller.getFrameCount())
        idle(5000)
        assertEquals(listOf(4, 3, 2, 1, 0), times)
        assertEquals(listOf("ready", "start", "stop"), events)
        assertEquals(path, controller.getVideoPath())
        assertTrue(File(path).length() > 0)
    }

    @Test
    fun tooFarBadAngleLowScoreOrOutsideTheAreaKeepsTheCheckFromPassing() {
        controller.startCheckHuman()
        feed(PoseResult(emptyList()))
        feed(person(size = 0.1f))
        feed(person(ankleDx = 150f))
        feed(person(score = 0.5f))
        feed(person(lift = 400f))
        assertEquals(emptyList<String>(), events)
        feed(person())
        assertEquals(listOf("ready"), events)
    }

    @Test
    fun pauseFreezesTicksAndResumeWaitsForTheHumanCheck() {
        controller.setSkipping(SkippingType.TIME, 30)
        controller.startSkipping(path, false)
        idle(2000)
        controller.pauseSkipping()
        val ticks = times.size
        idle(3000)
        assertEquals(ticks, times.size)
        controller.resumeCheckHuman()
        controller.resumeSkipping()
        idle(10)
        assertEquals(listOf("start", "pause", "human false"), events)
        feed(person())
        controller.resumeSkipping()
        idle(1500)
        assertEquals(listOf("start", "pause", "human false", "human true", "resume"), events)
        assertTrue(times.size > ticks)
    }

    @Test
    fun countSessionStopsExactlyAtTheTarget() {
        controller.setSkipping(SkippingType.COUNT, 2)
        controller.startSkipping(path, false)
        idle(600)
        jumps(4)
        assertEquals(listOf(1, 2), counts.filter { it > 0 })
        assertEquals(listOf("start", "stop"), events)
        assertEquals(SkippingState.STOPPED, controller.getState())
    }

    @Test
    fun resetRestoresTheCountdown() {
        controller.setSkipping(SkippingType.TIME, 10)
        controller.startSkipping(path, false)
        idle(2000)
        assertEquals(2, controller.getRemainingCount())
        controller.stopSkipping()
        controller.reset()
        idle(10)
        assertEquals(0, controller.getRemainingCount())
        assertEquals(SkippingState.READY, controller.getState())
        assertEquals(listOf("start", "stop", "reset"), events)
    }

    @Test
    fun recorderFailureReportsAnError() {
        controller.startSkipping(File(path, "missing/s.mp4").path, false)
        idle(600)
        assertEquals(listOf("start", "error"), events)
        assertEquals(SkippingState.STOPPED, controller.getState())
    }

    @Test
    fun releaseDropsCallbacks() {
        controller.release()
        controller.startSkipping(path, false)
        feed(person())
        idle(1000)
        assertEquals(emptyList<String>(), events)
        assertEquals(emptyList<Int>(), times)
    }
}
