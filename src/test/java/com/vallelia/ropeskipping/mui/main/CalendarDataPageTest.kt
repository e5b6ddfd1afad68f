package com.vallelia.ropeskipping.mui.main

import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.dalnolin.fitkit.constants.AppPermissions
import com.dalnolin.fitkit.datastore.DataStoreUtils
import com.dalnolin.fitkit.datastore.DateFormatter
import com.dalnolin.fitkit.datastore.MediaFiles
import com.dalnolin.fitkit.permission.PermissionHelper
import com.haibin.calendarview.CalendarView
import com.vallelia.ropeskipping.R
import com.vallelia.ropeskipping.model.AppRepository
import com.vallelia.ropeskipping.model.entity.SkippingRecord
import com.vallelia.ropeskipping.model.request.DataCalendarRequester
import com.vallelia.ropeskipping.mui.editortarget.TargetEditActivity
import com.vallelia.ropeskipping.mui.jumprope.SkippingActivity
import com.vallelia.ropeskipping.mui.main.maindata.calendar.CalendarDataFragment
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CalendarDataPageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val now = System.currentTimeMillis()
    private val today = DateFormatter.toDateParts(now)
    private lateinit var controller: ActivityController<Activity>
    private lateinit var page: CalendarDataFragment

    @Before
    fun dropCachedDataStore() {
        // Each test has a new data dir; the DataStore opened by an earlier test is dropped.
        val delegate = DataStoreUtils::class.java.getDeclaredField("dataStore\$delegate").apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
    }

    private fun record(uuid: String, count: Int, time: Long) =
        AppRepository.getSkippingRecordDao().insert(SkippingRecord(uuid, "FREE", 0, count, 60, time, ""))

    private fun idle(ms: Long = 1000) = ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS)

    /** Starts the app's launcher and waits for the data page's first load. */
    private fun launch(): FragmentActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        idle()
        val activity = controller.get() as FragmentActivity
        page = activity.supportFragmentManager.fragments.single() as CalendarDataFragment
        return activity
    }

    private fun vm() = ViewModelProvider(page).get(CalendarDataFragment.DataCalendarStatesViewModel::class.java)
    private fun <T : View> view(id: Int): T = page.requireView().findViewById(id)!!
    private fun text(id: Int) = view<TextView>(id).text.toString()

    @Test
    fun pageShowsMonthTotalMarksAndTodayProgress() {
        DataStoreUtils.saveValue(app, "day_target_num", 200)
        record("a", 100, now)
        record("b", 50, now)
        launch()
        assertEquals(DateFormatter.formatMonth(now), text(R.id.calendar_month))
        assertEquals("Total this month:150", text(R.id.calendar_summary))
        assertEquals(setOf(String.format("%04d%02d%02d", today[0], today[1], today[2])), vm().calendarDateMap.value!!.keys)
        assertEquals("200", text(R.id.calendar_target))
        assertEquals(75, view<ProgressBar>(R.id.calendar_progress).progress)
    }

    @Test
    fun noTargetRequestsNoTodayData() {
        record("a", 100, now)
        launch()
        assertNull(ViewModelProvider(page).get(DataCalendarRequester::class.java).todayTargetData.value)
        assertEquals(0f, vm().progress.value!!, 0f)
    }

    @Test
    fun monthChangeLoadsThatMonthAndHidesTarget() {
        val prev = DateFormatter.monthStart(today[0], today[1] - 1).time
        record("old", 40, prev + 1000)
        launch()
        view<CalendarView>(R.id.calendarView).scrollToPre()
        assertEquals(DateFormatter.formatMonth(prev), text(R.id.calendar_month))
        assertEquals("Total this month:40", text(R.id.calendar_summary))
        assertEquals(View.GONE, view<View>(R.id.calendar_target_group).visibility)
        view<CalendarView>(R.id.calendarView).scrollToNext()
        assertEquals(View.VISIBLE, view<View>(R.id.calendar_target_group).visibility)
    }

    @Test
    fun editedTargetIsSavedAndShownProgressNotClamped() {
        DataStoreUtils.saveValue(app, "day_target_num", 200)
        record("a", 150, now)
        val activity = launch()
        view<View>(R.id.calendar_edit).performClick()
        val edit = shadowOf(activity).nextStartedActivity
        controller.pause().stop()
        val editor = Robolectric.buildActivity(TargetEditActivity::class.java, edit).setup().get()
        assertEquals("200", editor.findViewById<EditText>(R.id.target_edit)!!.text.toString())
        editor.findViewById<EditText>(R.id.target_edit)!!.setText("100")
        editor.findViewById<View>(R.id.target_save)!!.performClick()
        assertTrue(editor.isFinishing)
        assertEquals(100, DataStoreUtils.readValue<Int>(app, "day_target_num", 0))
        controller.restart().start().resume()
        idle()
        assertEquals("100", text(R.id.calendar_target))
        assertEquals(150f, vm().progress.value!!, 0.01f)
    }

    private fun shareDialogShowsCard() {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertTrue(findImage(dialog.window!!.decorView)!!.drawable is android.graphics.drawable.BitmapDrawable)
        assertTrue(File(MediaFiles.getImageDir() + "share.jpg").length() > 0)
        assertEquals(View.VISIBLE, view<View>(R.id.calendar_share).visibility)
    }

    private fun findImage(v: View): ImageView? = when (v) {
        is ImageView -> v.takeIf { it.drawable != null }
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findImage(v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun shareWithPermissionShowsShareDialogWithCard() {
        shadowOf(app).grantPermissions(*AppPermissions.STORAGE)
        launch()
        view<View>(R.id.calendar_share).performClick()
        assertFalse(PermissionHelper.getInstance().isShowing())
        idle()
        shareDialogShowsCard()
    }

    @Test
    fun shareWithoutPermissionShowsRationaleFirst() {
        val activity = launch()
        view<View>(R.id.calendar_share).performClick()
        assertTrue(PermissionHelper.getInstance().isShowing())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(AppPermissions.STORAGE.toList(), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*AppPermissions.STORAGE)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertFalse(PermissionHelper.getInstance().isShowing())
        idle()
        shareDialogShowsCard()
    }

    @Test
    fun toSkipRopeOpensSkippingScreen() {
        val activity = launch()
        view<View>(R.id.calendar_to_skip).performClick()
        assertEquals(SkippingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun monthBoundsCountOnlyRecordsInsideTheMonth() {
        val start = DateFormatter.monthStart(2024, 2)
        val end = DateFormatter.monthEnd(2024, 2)
        record("before", 100, start.time - 1)
        record("first", 1, start.time)
        record("last", 2, end.time)
        record("after", 100, end.time + 1)
        val requester = DataCalendarRequester()
        requester.requestCalendarData(start, end)
        assertEquals(3, requester.calendarData.value!!.skippingCount)
        assertEquals(setOf("20240201", "20240229"), requester.calendarData.value!!.calendarDateMap.keys)
        assertEquals(DateFormatter.monthStart(2024, 1).time, DateFormatter.monthEnd(2023, 12).time + 1)
    }
}
