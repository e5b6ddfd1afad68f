package com.vallelia.ropeskipping.mui.jumprope

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dalnolin.fitkit.datastore.MediaFiles
import com.dalnolin.fitkit.datastore.MedalManager
import com.dalnolin.fitkit.model.SkippingType
import com.vallelia.base.BaseApp
import com.vallelia.ropeskipping.R
import com.vallelia.ropeskipping.event.DataRefreshEvent
import com.vallelia.ropeskipping.model.bean.MedalShow
import com.vallelia.ropeskipping.mui.medal.MedalShowDialogFragment
import com.vallelia.ropeskipping.mui.medal.MyMedalActivity
import com.vallelia.ropeskipping.mui.share.ShareActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ChallengeCompletedActivityTest {
    private val app = RuntimeEnvironment.getApplication() as BaseApp

    @Before
    fun alignStorage() {
        // MediaFiles fixes its dirs at first use; FileProvider caches its roots: point both at one dir.
        val ext = File(MediaFiles.getImageDir()).parentFile!!.parentFile!!.parentFile!!.apply { mkdirs() }
        ShadowEnvironment.setExternalStorageDirectory(ext.toPath())
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<Any, Any>())
    }

    @After
    fun clearMedals() {
        MedalManager.shownMedals.clear()
        MedalManager.isShownFlag = false
    }

    private fun start(groups: HashMap<Int, Int>?, intent: Intent = intent(groups)) =
        Robolectric.buildActivity(ChallengeCompletedActivity::class.java, intent).setup()

    private fun intent(groups: HashMap<Int, Int>?) =
        ChallengeCompletedActivity.createIntent(app, SkippingType.SPEED, 100, groups, 60, 220, "u1", "/v.mp4")

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id)!!.text.toString()

    private fun mark(a: ChallengeCompletedActivity) =
        shadowOf(a.findViewById<ImageView>(R.id.iv_challenge_completed_mark)!!.drawable).createdFromResId

    @Test
    fun groupsAllAtTargetSucceedWithGridAndFinish() {
        val a = start(hashMapOf(1 to 100, 2 to 130)).get()
        assertEquals("Challenge succeeded", text(a.window.decorView, R.id.tv_challenge_completed_route))
        assertEquals("Challenge: 2 groups,100 skips", text(a.window.decorView, R.id.tv_challenge_completed_quantity))
        assertEquals(R.mipmap.challenge_completed_success_mark, mark(a))
        assertEquals(2, a.findViewById<RecyclerView>(R.id.rv_challenge_success_list)!!.adapter!!.itemCount)
        a.findViewById<View>(R.id.tv_challenge_completed_finish)!!.performClick()
        assertTrue(a.isFinishing)
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun partialOrNoGroupFailsAndChallengeAgainOpensSkippingWithSameTarget() {
        val partial = start(hashMapOf(1 to 120, 2 to 90)).get()
        assertEquals("Challenge failed", text(partial.window.decorView, R.id.tv_challenge_completed_route))
        assertEquals("1 groups missed the target", text(partial.window.decorView, R.id.tv_challenge_completed_desp))
        assertEquals(R.mipmap.challenge_completed_fail_mark, mark(partial))
        partial.findViewById<View>(R.id.tv_challenge_completed_finish)!!.performClick()
        val next = shadowOf(partial).nextStartedActivity
        assertEquals(SkippingActivity::class.java.name, next.component!!.className)
        assertEquals(100, next.getIntExtra("quantity", 0))

        val none = start(hashMapOf(1 to 99)).get()
        assertEquals("Try once more!", text(none.window.decorView, R.id.tv_challenge_completed_desp))
        assertEquals("100 skips", text(none.window.decorView, R.id.tv_challenge_completed_quantity))
        assertNull(none.findViewById<RecyclerView>(R.id.rv_challenge_success_list)!!.adapter)
    }

    @Test
    fun badJsonOrNoMapFallsToFailureWithPlainQuantity() {
        for (a in listOf(start(null).get(), start(null, intent(null).putExtra("groupMapJson", "{1:")).get())) {
            assertEquals("Challenge failed", text(a.window.decorView, R.id.tv_challenge_completed_route))
            assertEquals("100 skips", text(a.window.decorView, R.id.tv_challenge_completed_quantity))
        }
    }

    @Test
    fun shareOpensShareScreenWithTheSession() {
        val a = start(hashMapOf(1 to 100)).get()
        a.findViewById<View>(R.id.tv_challenge_completed_share)!!.performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, next.component!!.className)
        assertEquals("u1", next.getStringExtra("uuid"))
        assertEquals(220, next.getIntExtra("count", 0))
        assertTrue(a.isFinishing)
    }

    @Test
    fun pendingMedalPopsUpOnceGetOpensMyMedalsShareWritesImage() {
        MedalManager.shownMedals.add(MedalShow("Ten days"))
        val a = start(hashMapOf(1 to 100)).get()
        val dialog = a.supportFragmentManager.findFragmentByTag("ChallengeMedalShowDialogFragment") as MedalShowDialogFragment
        assertEquals("Ten days", text(dialog.requireView(), R.id.medal_names))
        dialog.requireView().findViewById<View>(R.id.medal_share)!!.performClick()
        assertTrue(File(MediaFiles.getImageDir() + "share_medal.jpg").length() > 0)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).nextStartedActivity.action)
        dialog.requireView().findViewById<View>(R.id.medal_get)!!.performClick()
        assertEquals(MyMedalActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        val again = start(hashMapOf(1 to 100)).get()
        assertNull(again.supportFragmentManager.findFragmentByTag("ChallengeMedalShowDialogFragment"))
    }

    @Test
    fun onDestroyDispatchesRefreshOnlyWithMedalsPending() {
        val owner = object : LifecycleOwner {
            override val lifecycle = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        }
        val got = mutableListOf<Int>()
        ViewModelProvider(app, ViewModelProvider.AndroidViewModelFactory.getInstance(app))
            .get(DataRefreshEvent::class.java).observe(owner) { got.add(it) }
        start(null).destroy()
        assertEquals(emptyList<Int>(), got)
        MedalManager.shownMedals.add(MedalShow("Ten days"))
        start(null).destroy()
        assertEquals(listOf(3), got)
    }
}
