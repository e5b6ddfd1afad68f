package com.vallelia.ropeskipping.mui.jumprope

import android.app.Activity
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dalnolin.fitkit.VisionView
import com.dalnolin.fitkit.detector.PoseLandmark
import com.dalnolin.fitkit.detector.PoseResult
import com.dalnolin.fitkit.datastore.DataStoreUtils
import com.dalnolin.fitkit.datastore.VoiceSpeaker
import com.dalnolin.fitkit.model.SkippingType
import com.dalnolin.fitkit.skipping.SkippingController
import com.vallelia.base.BaseApp
import com.vallelia.ropeskipping.R
import com.vallelia.ropeskipping.event.PageChangeEvent
import com.vallelia.ropeskipping.model.AppRepository
import com.vallelia.ropeskipping.mui.jumprope.view.SkippingManageView
import com.vallelia.ropeskipping.mui.main.MainActivity
import com.vallelia.ropeskipping.mui.share.ShareActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class SkippingActivityTest {
    private val app = RuntimeEnvironment.getApplication() as BaseApp
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // DataStore is cached in a static; each test has a new data dir (see DataStoreUtilsTest).
        val delegate = DataStoreUtils::class.java.getDeclaredField("dataStore\$delegate").apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
        DataStoreUtils.saveValue(app, "show_guide", false)
    }

    @After
    fun tearDown() = SkippingController.getInstance().release()

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun open(quantity: Int) {
        activity = Robolectric.buildActivity(SkippingActivity::class.java, SkippingActivity.createIntent(app, quantity)).setup().get()
        idle(1100)
    }

    private fun view(id: Int): View = activity.findViewById(id)!!
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun click(id: Int) {
        view(id).performClick()
        idle(100)
    }

    /** One person facing the camera in video pixels (720 x 1280), lifted by [lift]. */
    private fun feed(lift: Float = 0f) {
        activity.findViewById<VisionView>(R.id.vision_view)!!.device.feed(PoseResult((0 until 33).map { i ->
            val y = when { i < 9 -> 300f; i < 11 -> 340f; i < 13 -> 400f; i < 23 -> 550f; i < 25 -> 700f; i < 27 -> 900f; else -> 1020f }
            val dx = when { i < 11 -> 10f; i < 13 -> 40f; i < 23 -> 90f; else -> 40f }
            PoseLandmark(i, 360f + (if (i % 2 == 1) dx else -dx), y - lift, 0f, 0.95f)
        }))
        idle(100)
    }

    private fun jumps(n: Int) {
        feed()
        repeat(n + 1) { feed(60f); feed() }
        feed(60f)
    }

    /** Human check, countdown, then the start 1.5 s later shows the controls. */
    private fun checkAndStart() {
        feed()
        assertEquals("3", text(R.id.msg_view))
        idle(3600)
        idle(1500)
    }

    private fun records() = AppRepository.getSkippingRecordDao().findBetween(0, Long.MAX_VALUE)

    @Test
    fun appStartOpensTheSkippingScreenWhoseGuideSkipRemembersNotToShow() {
        DataStoreUtils.saveValue(app, "show_guide", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ViewModelProvider(app, ViewModelProvider.AndroidViewModelFactory.getInstance(app)).get(PageChangeEvent::class.java).dispatch(1)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SkippingActivity::class.java.name, intent.component!!.className)
        activity = Robolectric.buildActivity(SkippingActivity::class.java, intent).setup().get()
        idle(100)
        assertEquals(3, activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.banner_view)!!.adapter!!.count)
        assertEquals(View.GONE, view(R.id.exit).visibility)
        click(R.id.skip)
        assertEquals(false, DataStoreUtils.readValue(app, "show_guide", true))
        assertNull(activity.findViewById(R.id.banner_view))
        assertEquals(View.VISIBLE, view(R.id.exit).visibility)
    }

    @Test
    fun freeSessionCountsPausesResumesAndStopsIntoASavedRecord() {
        open(0)
        checkAndStart()
        assertEquals(View.VISIBLE, view(R.id.draw_container).visibility)
        jumps(3)
        assertEquals("3", text(R.id.count))
        click(R.id.pause)
        assertEquals(View.VISIBLE, view(R.id.resume).visibility)
        jumps(2)
        assertEquals("3", text(R.id.count))
        click(R.id.resume)
        feed()
        idle(3200)
        jumps(2)
        val shown = text(R.id.count).toInt()
        assertTrue(shown > 3)
        click(R.id.exit)
        assertTrue(activity.isFinishing)
        val record = records().single()
        assertEquals(listOf("FREE", "0", "$shown"), listOf(record.type, record.target.toString(), record.count.toString()))
        assertTrue(File(record.videoPath).length() > 0)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(ShareActivity::class.java.name, record.uuid), listOf(share.component!!.className, share.getStringExtra("uuid")))
    }

    @Test
    fun twoGroupsRestBetweenThemSaveOneChallengeRecordAndRefreshTheDataPage() {
        DataStoreUtils.saveValue(app, "skipping_speed_mode_group_num", 2)
        DataStoreUtils.saveValue(app, "skipping_speed_mode_group_rest", 2)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(1000)
        val summary = main.findViewById<TextView>(R.id.calendar_summary)!!
        assertEquals("Total this month:0", summary.text.toString())
        open(10)
        checkAndStart()
        assertEquals(listOf("1 group", "2 group"), listOf(text(R.id.group_current), text(R.id.group_total)))
        jumps(2)
        idle(58_000)
        assertEquals(View.VISIBLE, view(R.id.rest_msg_view).visibility)
        assertEquals("2 group", text(R.id.group_current))
        assertEquals("Group 1/2", text(R.id.rest_group_text))
        assertFalse(activity.isFinishing)
        idle(2000)
        assertEquals(View.INVISIBLE, view(R.id.rest_msg_view).visibility)
        idle(3600 + 1500)
        jumps(3)
        idle(60_000)
        assertTrue(activity.isFinishing)
        val record = records().single()
        assertEquals(listOf("SPEED", "10", "5", "120"), listOf(record.type, record.target, record.count, record.duration).map { it.toString() })
        val result = Robolectric.buildActivity(ChallengeCompletedActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        assertEquals("Challenge: 2 groups,10 skips", result.get().findViewById<TextView>(R.id.tv_challenge_completed_quantity)!!.text.toString())
        result.pause().stop().destroy()
        idle(400)
        assertEquals("Total this month:5", summary.text.toString())
    }

    @Test
    fun exitBeforeTheStartEndsTheScreenWithoutARecord() {
        open(0)
        click(R.id.exit)
        assertTrue(activity.isFinishing)
        assertEquals(0, records().size)
    }

    @Test
    fun aUserStopSkipsTheRemainingGroups() {
        DataStoreUtils.saveValue(app, "skipping_speed_mode_group_num", 3)
        DataStoreUtils.saveValue(app, "skipping_speed_mode_group_rest", 5)
        open(10)
        checkAndStart()
        jumps(1)
        click(R.id.exit)
        assertTrue(activity.isFinishing)
        assertEquals(View.INVISIBLE, view(R.id.rest_msg_view).visibility)
        assertEquals(1, records().single().count)
    }

    @Test
    fun countModeSpeaksTheJumpsLeftEveryTenJumps() {
        open(0)
        (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as SkippingManageView)
            .setupMode(SkippingType.COUNT.ordinal, 30)
        checkAndStart()
        val tts = VoiceSpeaker::class.java.getDeclaredField("tts").apply { isAccessible = true }.get(VoiceSpeaker.getInstance()) as TextToSpeech
        val spoken = shadowOf(tts).spokenTextList.size
        jumps(11)
        assertEquals("19", text(R.id.count))
        assertEquals(listOf("20"), shadowOf(tts).spokenTextList.drop(spoken).filter { it.all(Char::isDigit) })
    }
}
