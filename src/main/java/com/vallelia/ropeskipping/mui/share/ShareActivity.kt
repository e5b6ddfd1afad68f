package com.vallelia.ropeskipping.mui.share

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import api.fullvideo.FullVideo_API_TT

import com.dalnolin.fitkit.common.RecyclerBuilder
import com.dalnolin.fitkit.constants.AppPermissions
import com.dalnolin.fitkit.datastore.AdPlacements
import com.dalnolin.fitkit.datastore.DialogHelper
import com.dalnolin.fitkit.datastore.MediaFiles
import com.dalnolin.fitkit.datastore.MedalManager
import com.dalnolin.fitkit.datastore.ShareHelper
import com.dalnolin.fitkit.model.SkippingType
import com.dalnolin.fitkit.permission.PermissionHelper
import com.dalnolin.fitkit.permission.PermissionRationale
import com.dotools.toutiaolibrary.TT_FullVideo
import com.dotools.umlibrary.UMPostUtils
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.exoplayer2.ui.PlayerView
import com.vallelia.base.BaseDataBindingActivity
import com.vallelia.ropeskipping.BR
import com.vallelia.ropeskipping.R
import com.vallelia.ropeskipping.event.DataRefreshEvent
import com.vallelia.ropeskipping.event.PageChangeEvent
import com.vallelia.ropeskipping.model.AppRepository
import com.vallelia.ropeskipping.model.bean.MedalShow
import com.vallelia.ropeskipping.model.entity.SkippingRecord
import com.vallelia.ropeskipping.mui.medal.MedalShowDialogFragment
import com.vallelia.ropeskipping.mui.medal.MyMedalActivity
import com.tools.permissions.library.DOPermissions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File
import java.text.Format
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.UUID

class ShareActivity : BaseDataBindingActivity(), DOPermissions.DOPermissionsCallbacks {

    companion object Launcher {
        private const val REQUEST_PERMISSION_ACCESS_PHOTO = 140

        fun createIntent(
            context: Context,
            mode: Int,
            isGroup: Boolean,
            duration: Int,
            count: Int,
            quantity: Int,
            videoPath: String,
            uuid: String
        ): Intent {
            return Intent(context, ShareActivity::class.java).apply {
                putExtra("mode", mode)
                putExtra("isgroup", isGroup)
                putExtra("duration", duration)
                putExtra("count", count)
                putExtra("path", videoPath)
                putExtra("quantity", quantity)
                putExtra("uuid", uuid)
            }
        }
    }

    //媒体信息
    private var player: ExoPlayer? = null
    private var playerView: PlayerView? = null

    //打卡记录
    private var videoPath: String? = null
    private lateinit var mDataRefreshEvent: DataRefreshEvent
    private lateinit var mPageEvent: PageChangeEvent

    //分享操作
    private lateinit var shareImgView: MyShareImgView
    private lateinit var saveImgView: TextView
    private var imagePath: String? = null
    private var uuid: UUID? = null
    private var pendingPermissionAction = 0

    //保存标记
    private var savedVideoFlag = false
    private var savedImageFlag = false
    private var shareAfterSave = false
    private var lifecycleActive = false

    private val playerListener = object : Player.Listener {

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            super.onIsPlayingChanged(isPlaying)
            if (isPlaying) {
                UMPostUtils.onEvent(applicationContext, "play_video")
                saveImgView.visibility = View.INVISIBLE
                shareImgView.attachToWindow(window.decorView as ViewGroup, object : MyShareImgView.ShareCallback {
                    override fun onShareFinished() {
                        saveImgView.visibility = View.VISIBLE
                        player?.pause()
                    }
                })
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            Toast.makeText(applicationContext, "播放失败了", Toast.LENGTH_SHORT).show()
        }
    }

    private val orientationListener: Player.Listener = object : Player.Listener {
        override fun onVideoSizeChanged(videoSize: VideoSize) {
            super.onVideoSizeChanged(videoSize)
            if (videoSize.width >= videoSize.height) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
    }

    override fun onBindingReady() {

        videoPath = intent.getStringExtra("path")
        val mode = intent.getIntExtra("mode", 0)
        val duration = intent.getIntExtra("duration", 0)
        val count = intent.getIntExtra("count", 0)
        val quantity = intent.getIntExtra("quantity", 0)
        val isInTeam = intent.getBooleanExtra("isgroup", false)
        uuid = UUID.fromString(intent.getStringExtra("uuid"))
        shareImgView = findViewById<MyShareImgView>(R.id.share_img)!!
        saveImgView = findViewById<TextView>(R.id.share_to_save)!!

        val sdf: Format = SimpleDateFormat("yyyy.MM.dd.HH.mm.ss")
        imagePath =
            getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath + File.separator + sdf.format(
                System.currentTimeMillis()
            ) + ".jpg"

        val newMode =
            if (mode == SkippingType.TIME.ordinal) SkippingType.TIME else if (mode == SkippingType.COUNT.ordinal) SkippingType.COUNT else if (mode == SkippingType.SPEED.ordinal) SkippingType.SPEED else SkippingType.FREE
        postDelayed({ renderShareImage(newMode, duration, count, quantity) }, 300)

        if (isInTeam) {
            playSuccessAnimation()
        } else {
            showMedalDialog()
            if (AdPlacements.isEndInteractionEnabled(applicationContext)) loadFullVideoAd()
        }
    }

    private fun renderShareImage(mode: SkippingType, duration: Int, count: Int, quantity: Int) {
        shareImgView.createShareImage(mode, duration, count, quantity, imagePath!!)
        preparePlayer(videoPath!!)
    }

    private fun preparePlayer(videoPath: String) {
        val strings = videoPath.split(":")
        if (player == null) {
            playerView = findViewById(R.id.showVideo)
            player = ExoPlayer.Builder(applicationContext).setLoadControl(DefaultLoadControl.Builder().setPrioritizeTimeOverSizeThresholds(true).build()).build()
            playerView!!.setPlayer(player)
            player!!.addListener(playerListener)
            player!!.addListener(orientationListener)
            val mediaItem = if (strings.size > 1) {
                MediaItem.fromUri(videoPath)
            } else {
                MediaItem.fromUri(Uri.fromFile(File(videoPath)))
            }
            player!!.setMediaItem(mediaItem)
            player!!.playWhenReady = true
        } else {
            val mediaItem = if (strings.size > 1) {
                MediaItem.fromUri(videoPath)
            } else {
                MediaItem.fromUri(Uri.fromFile(File(videoPath)))
            }
            player!!.setMediaItem(mediaItem)
        }
        player!!.prepare()
        player?.pause()
    }

    private fun playSuccessAnimation() {
        findViewById<TextView>(R.id.share_div)!!.visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.ll)!!.visibility = View.GONE
        val upLoadSuc = findViewById<TextView>(R.id.uplodSuc)!!
        upLoadSuc.visibility = View.VISIBLE
        val anim: Animation = AlphaAnimation(0.1f, 1.0f)
        anim.duration = 1200 //时间
        anim.repeatCount = 1 //播放次数
        anim.repeatMode = Animation.RESTART //循环类型，可选值：Animation.REVERSE(反转)、Animation.RESTART(默认)
        anim.interpolator = DecelerateInterpolator() //差值器
        upLoadSuc.animation = anim
        anim.start()
        postDelayed({
            setResult(RESULT_OK)
            finish()
        }, 2200)
    }

    override fun onBeforeBinding() {
        mDataRefreshEvent = getAppViewModel(DataRefreshEvent::class.java)
        mPageEvent = getAppViewModel(PageChangeEvent::class.java)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        DOPermissions.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.removeListener(playerListener)
        player?.removeListener(orientationListener)
        player?.release()
        if (PermissionHelper.getInstance().isShowing()) {
            PermissionHelper.getInstance().dismiss()
        }
        DialogHelper.dismissDialog()
        mDataRefreshEvent.dispatch(2)
        if (MedalManager.shownMedals.isNotEmpty()) {
            mDataRefreshEvent.dispatch(3)
        }
    }

    private fun showMedalDialog() {
        if (MedalManager.isShownFlag) return
        val medalList = MedalManager.shownMedals
        if (medalList.isEmpty()) return
        MedalManager.isShownFlag = true
        val params = HashMap<String, String>()
        params["type"] = "share"
        UMPostUtils.onEventMap(applicationContext, "get_medal_displays_show_p", params)
        MediaFiles.ensureDirectory(MediaFiles.getImageDir())
        val path: String = MediaFiles.getImageDir() + "share_medal.jpg"
        val dialog = MedalShowDialogFragment()
        dialog.showNow(supportFragmentManager, "ShareMedalShowDialogFragment")
        dialog.setMedals(medalList)
        dialog.setOnShowMedalListener(object : MedalShowDialogFragment.OnShowMedalListener {
            override fun onGet() {
                val params = HashMap<String, String>()
                params["type"] = "share"
                UMPostUtils.onEventMap(
                    applicationContext,
                    "view_my_medals_click_p",
                    params
                )
                startActivity(Intent(this@ShareActivity, MyMedalActivity::class.java))
            }

            override fun onShare(medalShow: MedalShow) {
                val params = HashMap<String, String>()
                params["type"] = "share"
                UMPostUtils.onEventMap(applicationContext, "show_off_click_p", params)
                DialogHelper.shareMedal(this@ShareActivity, path, medalShow)
            }

            override fun onCancel() {}
        })
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        PermissionHelper.getInstance().dismiss()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        PermissionHelper.getInstance().dismiss()
        MediaFiles.ensureDirectory(MediaFiles.getImageDir())
        MediaFiles.ensureDirectory(MediaFiles.getVideoDir())
        if (pendingPermissionAction == 0) {
            saveImage()
        } else {
            saveVideo()
        }
    }

    override fun onResume() {
        super.onResume()
        lifecycleActive = true
        playerView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        lifecycleActive = false
        playerView?.onPause()
        if (player?.isPlaying == true) {
            player?.pause()
        }
    }

    override fun onStop() {
        super.onStop()
        player?.stop()
    }

    inner class ClickHandler {
        fun onSaveImageClick(v: View) {
            UMPostUtils.onEvent(this@ShareActivity.applicationContext, "save_the_picture")
            shareAfterSave = false
            if (DOPermissions.getInstance().hasPermissions(
                    this@ShareActivity,
                    *AppPermissions.STORAGE
                )
            ) {
                saveImage()
            } else {
                pendingPermissionAction = 0
                requestStoragePermission()
            }
        }

        fun onSaveVideoClick(v: View) {
            UMPostUtils.onEvent(this@ShareActivity.applicationContext, "save_the_video")
            if (DOPermissions.getInstance().hasPermissions(
                    this@ShareActivity,
                    *AppPermissions.STORAGE
                )
            ) {
                saveVideo()
            } else {
                pendingPermissionAction = 1
                requestStoragePermission()
            }
        }

        fun onSharePicturesClick(v: View) {
            UMPostUtils.onEvent(this@ShareActivity.applicationContext, "share_pictures")
            if (DOPermissions.getInstance().hasPermissions(
                    this@ShareActivity,
                    *AppPermissions.STORAGE
                )
            ) {
                if (savedImageFlag) {
                    //直接分享
                    ShareHelper.shareFile(this@ShareActivity, imagePath!!, true)
                } else {
                    //先保存，保存之后分享
                    shareAfterSave = true
                    saveImage()
                }
            } else {
                shareAfterSave = true
                pendingPermissionAction = 0
                requestStoragePermission()
            }
        }

        fun onDoneClick(v: View) {
            mPageEvent.dispatch(2)
            finish()
        }

        fun onCloseClick(v: View) {
            finish()
        }

        fun onFeedbackClick(v: View) {
            DialogHelper.showAccuracyFeedbackDialog(this@ShareActivity)
        }
    }

    override fun getBindingConfig(): RecyclerBuilder = RecyclerBuilder().setLayout(R.layout.activity_share).addBindingParam(BR.clickHandler, ClickHandler())

    private fun loadFullVideoAd() {
        //加载穿山甲全屏广告
        val ttFullVideo = TT_FullVideo()
        ttFullVideo.LoadTTFullVideo(
            this,
            "YOUR_FULL_VIDEO_AD_ID",
            1,
            object : FullVideo_API_TT.TTFullVideoListener {
                override fun onFullScreenVideoCachedReady() {
                    if (lifecycleActive) {
                        ttFullVideo.show(this@ShareActivity)
                    }
                }

                override fun onObShow() {
                    UMPostUtils.onEvent(applicationContext, "share_interaction_show")
                }

                override fun onObVideoBarClick() {
                    UMPostUtils.onEvent(applicationContext, "share_interaction_click")
                }

                override fun onObClose() {}
                override fun onVideoComplete() {}
                override fun onSkippedVideo() {}
                override fun onError(code: Int, message: String) {
                    UMPostUtils.onEvent(applicationContext, "share_interaction_failed")
                    Log.e(
                        "Interaction",
                        "ShareFullVideo  code:$code msg:$message"
                    )
                }
            })
    }

    private fun saveImage() {
        if (!savedImageFlag) {
            CoroutineScope(Dispatchers.Default).launch {
                val currentImagePath = imagePath ?: return@launch
                val newImagePath: String? = MediaFiles.moveToMediaStore(
                    applicationContext,
                    currentImagePath,
                    false
                )
                if (newImagePath.isNullOrEmpty()) {
                    withContext(Dispatchers.Main) {
                        showToast(getString(R.string.image_save_fail))
                    }
                    return@launch
                }
                savedImageFlag = true
                imagePath = newImagePath
                val record: SkippingRecord =
                    AppRepository.getSkippingRecordDao().findByUuid(uuid!!.toString())
                record.imagePath = imagePath!!
                AppRepository.getSkippingRecordDao().update(record)
                withContext(Dispatchers.Main) {
                    if (shareAfterSave) {
                        postDelayed({
                            ShareHelper.shareFile(
                                this@ShareActivity,
                                imagePath!!,
                                true
                            )
                        }, 500)
                    } else {
                        showToast(getString(R.string.toast_is_save_video))
                    }
                }
            }
        } else {
            showToast(getString(R.string.toast_is_save_video))
        }
    }

    private fun saveVideo() {
        if (!savedVideoFlag) {
            CoroutineScope(Dispatchers.Default).launch {
                val currentVideoPath = videoPath ?: return@launch
                val newPath: String? = MediaFiles.moveToMediaStore(
                    applicationContext,
                    currentVideoPath,
                    true
                )
                if (newPath.isNullOrEmpty()) {
                    withContext(Dispatchers.Main) {
                        showToast(getString(R.string.image_save_fail))
                    }
                    return@launch
                }
                savedVideoFlag = true
                videoPath = newPath
                val record: SkippingRecord =
                    AppRepository.getSkippingRecordDao().findByUuid(uuid!!.toString())
                record.videoPath = videoPath!!
                AppRepository.getSkippingRecordDao().update(record)
                postDelayed({
                    if (videoPath != null) {
                        preparePlayer(newPath)
                    }
                    showToast(getString(R.string.is_save_video_success))
                }, 500)
            }
        } else {
            showToast(getString(R.string.is_save_video_success))
        }
    }

    private fun requestStoragePermission() {
        PermissionHelper.getInstance().showRationale(
            this,
            getString(R.string.upload_list_photo_access_denied),
            object : PermissionRationale.OnConfirmListener {
                override fun onConfirm() {
                    DOPermissions.getInstance().requestPermissions(
                        this@ShareActivity,
                        getString(R.string.upload_list_photo_access_denied),
                        REQUEST_PERMISSION_ACCESS_PHOTO,
                        *AppPermissions.STORAGE
                    )
                }
            },
            false
        )
    }
}
