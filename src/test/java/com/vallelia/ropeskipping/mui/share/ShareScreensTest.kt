package com.vallelia.ropeskipping.mui.share

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.dalnolin.fitkit.datastore.MediaFiles
import com.dalnolin.fitkit.model.SkippingType
import com.dalnolin.fitkit.permission.PermissionHelper
import com.vallelia.base.BaseApp
import com.vallelia.ropeskipping.R
import com.vallelia.ropeskipping.event.PageChangeEvent
import com.vallelia.ropeskipping.model.AppRepository
import com.vallelia.ropeskipping.model.entity.SkippingRecord
import com.vallelia.ropeskipping.mui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit
import com.vallelia.ropeskipping.ui.share.ShareActivity as UiShareActivity

@RunWith(RobolectricTestRunner::class)
class ShareScreensTest {
    private val app = RuntimeEnvironment.getApplication() as BaseApp
    private val dao get() = AppRepository.getSkippingRecordDao()
    private val uuid = UUID.randomUUID().toString()
    private lateinit var video: File

    @Before
    fun savedRecord() {
        // MediaFiles fixes its dirs at first use; FileProvider caches its roots: point both at one dir.
        val ext = File(MediaFiles.getImageDir()).parentFile!!.parentFile!!.parentFile!!.apply { mkdirs() }
        ShadowEnvironment.setExternalStorageDirectory(ext.toPath())
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<Any, Any>())
        video = File(app.cacheDir, "run.mp4").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        dao.insert(SkippingRecord(uuid, "FREE", 0, 50, 30, System.currentTimeMillis(), video.path))
    }

    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T {
        val a = Robolectric.buildActivity(cls, intent).setup().get()
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        return a
    }

    private fun mui(isGroup: Boolean = false, path: String = video.path) = start(
        ShareActivity::class.java, ShareActivity.createIntent(app, SkippingType.FREE.ordinal, isGroup, 30, 50, 0, path, uuid)
    )

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id)!!.performClick()

    /** Runs a click whose work ends on a background thread, until it shows the toast. */
    private fun clickUntilToast(a: Activity, id: Int, toast: String) {
        click(a, id)
        val end = System.currentTimeMillis() + 10_000
        while (!ShadowToast.showedToast(toast) && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        }
        assertTrue(toast, ShadowToast.showedToast(toast))
        ShadowToast.reset()
    }

    private fun sharedImages() = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.filter { it.length() > 0 }

    @Test
    fun freeSessionSavesPictureAndVideoIntoGalleryAndRecordThenSharesAndEnds() {
        grant()
        val a = mui()
        fun top(id: Int) = IntArray(2).also { a.findViewById<View>(id)!!.getLocationInWindow(it) }[1]
        val player = a.findViewById<View>(R.id.showVideo)!!
        assertTrue(player.height > 0 && top(R.id.showVideo) + player.height <= top(R.id.share_div))
        val image = sharedImages().single()
        clickUntilToast(a, R.id.share_to_save, "Picture saved to the gallery")
        assertEquals(MediaFiles.getImageDir() + image.name, dao.findByUuid(uuid).imagePath)
        clickUntilToast(a, R.id.share_to_save, "Picture saved to the gallery")

        clickUntilToast(a, R.id.share_save_video, "Video saved to the gallery")
        assertEquals(MediaFiles.getVideoDir() + "run.mp4", dao.findByUuid(uuid).videoPath)

        click(a, R.id.share_pictures)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).nextStartedActivity.action)
        click(a, R.id.share_feedback)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowLog.getLogsForTag("UMPostUtils").any { it.msg.startsWith("accuracy_feedback") })

        val pages = mutableListOf<Int>()
        ViewModelProvider(app, ViewModelProvider.AndroidViewModelFactory.getInstance(app))
            .get(PageChangeEvent::class.java).observe(Robolectric.buildActivity(MainActivity::class.java).setup().get()) { pages.add(it) }
        click(a, R.id.share_done)
        assertEquals(listOf(2), pages)
        assertTrue(a.isFinishing)
    }

    @Test
    fun failedMoveShowsFailureToastAndTheNextTapTriesAgain() {
        grant()
        val dir = File(app.cacheDir, "dir.mp4").apply { mkdirs() }.path
        val a = mui(path = dir)
        clickUntilToast(a, R.id.share_save_video, "Saving failed")
        clickUntilToast(a, R.id.share_save_video, "Saving failed")
        sharedImages().single().apply { delete(); mkdirs() }
        clickUntilToast(a, R.id.share_to_save, "Saving failed")
        clickUntilToast(a, R.id.share_to_save, "Saving failed")
        click(a, R.id.share_close)
        assertTrue(a.isFinishing)

        val ui = start(UiShareActivity::class.java, UiShareActivity.createIntent(app, SkippingType.FREE.ordinal, 30, 50, 0, dir, uuid))
        clickUntilToast(ui, R.id.share_save_video, "Saving failed")
        clickUntilToast(ui, R.id.share_save_video, "Saving failed")
        assertEquals(video.path, dao.findByUuid(uuid).videoPath)
    }

    @Test
    fun groupModePlaysSuccessAndEndsWithOk() {
        val a = mui(isGroup = true)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.uplodSuc)!!.visibility)
        ShadowLooper.idleMainLooper(2200, TimeUnit.MILLISECONDS)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
    }

    @Test
    fun withoutPermissionTheRationaleShowsBeforeTheRequest() {
        val a = mui()
        click(a, R.id.share_to_save)
        assertTrue(PermissionHelper.getInstance().isShowing())
        assertEquals(0, shadowOf(a).lastRequestedPermission?.requestCode ?: 0)
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(140, shadowOf(a).lastRequestedPermission.requestCode)
    }

    @Test
    fun adStandInErrorIsReported() {
        val a = mui()
        ShareActivity::class.java.getDeclaredMethod("loadFullVideoAd").apply { isAccessible = true }.invoke(a)
        assertTrue(ShadowLog.getLogsForTag("UMPostUtils").any { it.msg == "share_interaction_failed" })
    }

    @Test
    fun uiVersionSavesIntoRecordAndOpensSettings() {
        grant()
        val a = start(UiShareActivity::class.java, UiShareActivity.createIntent(app, SkippingType.TIME.ordinal, 30, 50, 0, video.path, uuid))
        val image = sharedImages().single()
        clickUntilToast(a, R.id.share_to_save, "Picture saved to the gallery")
        assertEquals(MediaFiles.getImageDir() + image.name, dao.findByUuid(uuid).imagePath)
        assertEquals(setOf(MediaFiles.getImageDir() + image.name), ShadowMediaScannerConnection.getSavedPaths().toSet())
        clickUntilToast(a, R.id.share_save_video, "Video saved to the gallery")
        assertEquals(MediaFiles.getVideoDir() + "run.mp4", dao.findByUuid(uuid).videoPath)
        click(a, R.id.share_settings)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).nextStartedActivity.action)
    }
}
