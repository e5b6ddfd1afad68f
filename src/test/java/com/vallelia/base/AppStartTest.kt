package com.vallelia.base

import android.app.Activity
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.vallelia.ropeskipping.adapter.MainPagerAdapter
import com.vallelia.ropeskipping.event.PageChangeEvent
import com.vallelia.ropeskipping.mui.main.MainActivity
import com.vallelia.ropeskipping.mui.jumprope.view.LightView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication() as BaseApp
    private val pageEvent = ViewModelProvider(app, ViewModelProvider.AndroidViewModelFactory.getInstance(app))
        .get(PageChangeEvent::class.java)

    /** Starts the manifest's MAIN/LAUNCHER activity, as the launcher would. */
    private fun launch(): ActivityController<Activity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup()
    }

    @Test
    fun launcherShowsMainPagerAndObeysPageChange() {
        val activity = launch().get()
        assertTrue(activity is BaseDataBindingActivity)
        val pager = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewPager2
        assertTrue(pager.adapter is MainPagerAdapter)
        pageEvent.dispatch(2)
        assertEquals(MainActivity.DATA_PAGE, pager.currentItem)
    }

    @Test
    fun pageEventReachesOnlyLaterCodesLatestOnRestart() {
        pageEvent.dispatch(1)
        val controller = launch()
        val got = mutableListOf<Int>()
        pageEvent.observe(controller.get() as MainActivity) { got.add(it) }
        assertEquals(emptyList<Int>(), got)
        controller.pause().stop()
        pageEvent.dispatch(2)
        pageEvent.dispatch(3)
        assertEquals(emptyList<Int>(), got)
        controller.restart().start().resume()
        assertEquals(listOf(3), got)
    }

    @Test
    fun fontScaleStaysOne() {
        RuntimeEnvironment.setFontScale(2f)
        assertEquals(1f, launch().get().resources.configuration.fontScale)
    }

    @Test
    fun negativeDelayIsClampedToNow() {
        val activity = launch().get() as BaseActivity
        val order = mutableListOf<String>()
        activity.postDelayed({ order.add("first") }, 0)
        activity.postDelayed({ order.add("late") }, 10)
        assertTrue(activity.postDelayed({ order.add("negative") }, -50))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("first", "negative"), order)
    }

    @Test
    fun lightViewRingSpinsUntilStopped() {
        val activity = launch().get()
        val light = LightView(activity)
        activity.addContentView(light, ViewGroup.LayoutParams(100, 100))
        ShadowLooper.idleMainLooper()
        assertEquals((5 * activity.resources.displayMetrics.density).toInt(), light.paddingLeft)
        light.setSpinning(true)
        shadowOf(light).clearWasInvalidated()
        shadowOf(activity.mainLooper).idleFor(Duration.ofMillis(100))
        assertTrue(shadowOf(light).wasInvalidated())
        light.setSpinning(false)
        shadowOf(light).clearWasInvalidated()
        shadowOf(activity.mainLooper).idleFor(Duration.ofMillis(100))
        assertFalse(shadowOf(light).wasInvalidated())
    }
}
