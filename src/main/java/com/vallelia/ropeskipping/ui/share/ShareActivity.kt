package com.vallelia.ropeskipping.ui.share

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import api.fullvideo.FullVideo_API_TT

import com.dalnolin.fitkit.common.RecyclerBuilder
import com.dalnolin.fitkit.constants.AppPermissions
import com.dalnolin.fitkit.datastore.AdPlacements
import com.dalnolin.fitkit.datastore.MediaFiles
import com.dalnolin.fitkit.datastore.ShareHelper
import com.dalnolin.fitkit.model.SkippingType
import com.dalnolin.fitkit.permission.PermissionHelper
import com.dalnolin.fitkit.permission.PermissionRationale
import com.dalnolin.fitkit.utils.SettingsHelper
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
import com.vallelia.ropeskipping.mui.share.MyShareImgView
import com.tools.permissions.library.DOPermissions

import java.io.File
import java.text.SimpleDateFormat
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareActivity : BaseDataBindingActivity(), DOPermissions.DOPermissionsCallbacks {

    private var player: ExoPlayer? = null
    private lateinit var dataRefreshEvent: DataRefreshEvent
    private lateinit var pageChangeEvent: PageChangeEvent
    private lateinit var shareImgView: MyShareImgView
    private lateinit var saveImgView: TextView
    private var imagePath: String? = null
    private var videoPath: String? = null
    private var playerView: PlayerView? = null
    private var saveType: Int = 0
    private var sharing: Boolean = false
    private var recordUuid: UUID? = null

    private var videoSaved: Boolean = false
    private var imageSaved: Boolean = false

    companion object IntentFactory {
        fun createIntent(
            context: Context, mode: Int, duration: Int, count: Int, quantity: Int,
            videoPath: String, uuid: String
        ): Intent {
            return Intent(context, ShareActivity::class.java).apply {
                putExtra("mode", mode)
                putExtra("duration", duration)
                putExtra("count", count)
                putExtra("path", videoPath)
                putExtra("quantity", quantity)
                putExtra("uuid", uuid)
            }
        }
    }

    override fun onBindingReady() {
        videoPath = intent.getStringExtra("path")
        val mode = intent.getIntExtra("mode", 0)
        val duration = intent.getIntExtra("duration", 0)
        val count = intent.getIntExtra("count", 0)
        val quantity = intent.getIntExtra("quantity", 0)
        recordUuid = UUID.fromString(intent.getStringExtra("uuid"))
        shareImgView = findViewById<MyShareImgView>(R.id.share_img)!!
        saveImgView = findViewById<TextView>(R.id.share_to_save)!!
        val fileDirPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath
        val sdf = SimpleDateFormat("yyyy.MM.dd.HH.mm.ss")
        imagePath = fileDirPath + File.separator + sdf.format(System.currentTimeMillis()) + ".jpg"

        val skippingMode = when (mode) {
            SkippingType.TIME.ordinal -> SkippingType.TIME
            SkippingType.COUNT.ordinal -> SkippingType.COUNT
            else -> SkippingType.FREE
        }
        postDelayed(
            {
                shareImgView.createShareImage(skippingMode, duration, count, quantity, imagePath!!)
                preparePlayer(videoPath!!)
            }, 300
        )
        if (AdPlacements.isEndInteractionEnabled(applicationContext)) {
            loadFullVideoAd()
        }
    }

    private fun preparePlayer(path: String) {
        // Paths containing ":" are treated as URIs, others as local files
        val pathSplits = path.split(":")
        if (player == null) {
            playerView = findViewById(R.id.showVideo)
            player = ExoPlayer.Builder(applicationContext).setLoadControl(
                DefaultLoadControl.Builder().setPrioritizeTimeOverSizeThresholds(true).build()
            ).build()
            playerView!!.setPlayer(player)
            player!!.addListener(playerListener)
            player!!.addListener(videoSizeListener)
            val mediaItem =
                if (pathSplits.size > 1) MediaItem.fromUri(path) else MediaItem.fromUri(Uri.fromFile(File(path)))
            player!!.setMediaItem(mediaItem)
            player!!.playWhenReady = true
        } else {
            val mediaItem =
                if (pathSplits.size > 1) MediaItem.fromUri(path) else MediaItem.fromUri(Uri.fromFile(File(path)))
            player!!.setMediaItem(mediaItem)
        }
        player!!.prepare()
        player?.pause()
    }

    override fun onBeforeBinding() {
        dataRefreshEvent = getAppViewModel(DataRefreshEvent::class.java)
        pageChangeEvent = getAppViewModel(PageChangeEvent::class.java)
    }

    override fun getBindingConfig(): RecyclerBuilder {
        return RecyclerBuilder()
            .setLayout(R.layout.activity_share)
            .addBindingParam(BR.clickHandler, ClickHandler())
    }

    inner class ClickHandler {
        fun onBackClick(v: View) {
            finish()
        }

        fun onCloseClick(v: View) {
            pageChangeEvent.dispatch(2)
            finish()
        }

        fun onSavePictureClick(v: View) {
            UMPostUtils.onEvent(applicationContext, "save_the_picture")
            sharing = false
            if (DOPermissions.getInstance().hasPermissions(this@ShareActivity, *AppPermissions.STORAGE)) {
                savePicture()
            } else {
                saveType = 0
                requestStoragePermissionDialog()
            }
        }

        fun onSaveVideoClick(v: View) {
            UMPostUtils.onEvent(applicationContext, "save_the_video")
            if (DOPermissions.getInstance().hasPermissions(this@ShareActivity, *AppPermissions.STORAGE)) {
                saveVideo()
            } else {
                saveType = 1
                requestStoragePermissionDialog()
            }
        }

        fun onSharePicturesClick(v: View) {
            UMPostUtils.onEvent(applicationContext, "share_pictures")
            if (DOPermissions.getInstance().hasPermissions(this@ShareActivity, *AppPermissions.STORAGE)) {
                if (imageSaved)
                    ShareHelper.shareFile(this@ShareActivity, imagePath!!, true)
                else {
                    sharing = true
                    savePicture()
                }
            } else {
                sharing = true
                saveType = 0
                requestStoragePermissionDialog()
            }
        }

        fun onOpenSettingsClick(v: View){
            SettingsHelper.openSettings(this@ShareActivity)
        }
    }


    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        MediaFiles.apply {
            ensureDirectory(getImageDir())
            ensureDirectory(getVideoDir())
        }
        if (saveType == 0) {
            savePicture()
        } else {
            saveVideo()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    }


    //保存图片视频
    private fun savePicture() {
        if (!imageSaved) {
            CoroutineScope(Dispatchers.Default).launch {
                imagePath?.let {
                    val newPath = MediaFiles.moveToMediaStore(applicationContext, it, false)
                    if (newPath == null) {
                        withContext(Dispatchers.Main) { showToast(getString(R.string.image_save_fail)) }
                        return@launch
                    }
                    imageSaved = true
                    imagePath = newPath
                    AppRepository.getSkippingRecordDao().let {
                        val record = it.findByUuid(recordUuid!!.toString())
                        record.imagePath = imagePath!!
                        AppRepository.getSkippingRecordDao().update(record)
                    }
                    withContext(Dispatchers.Main) {
                        MediaFiles.scanMediaFile(applicationContext, newPath)
                        if (sharing) {
                            postDelayed(
                                {
                                    ShareHelper.shareFile(this@ShareActivity, imagePath!!, true)
                                }, 500
                            )
                        } else {
                            showToast(getString(R.string.img_save_success))
                        }
                    }
                }
            }
        } else {
            showToast(getString(R.string.img_save_success))
        }
    }


    private fun saveVideo() {
        if (!videoSaved) {
            CoroutineScope(Dispatchers.Default).launch {
                videoPath?.let {
                    val newPath = MediaFiles.moveToMediaStore(applicationContext, it, true)
                    if (newPath == null) {
                        withContext(Dispatchers.Main) { showToast(getString(R.string.image_save_fail)) }
                        return@launch
                    }
                    videoSaved = true
                    videoPath = newPath
                    AppRepository.getSkippingRecordDao().let {
                        val record = it.findByUuid(recordUuid!!.toString())
                        record.videoPath = videoPath!!
                        AppRepository.getSkippingRecordDao().update(record)
                    }
                }
                withContext(Dispatchers.Main) {
                    videoPath?.let {
                        MediaFiles.scanMediaFile(applicationContext, it)
                        preparePlayer(it)
                    }
                    showToast(getString(R.string.video_save_success))
                }
            }
        } else {
            showToast(getString(R.string.video_save_success))
        }
    }

    private fun loadFullVideoAd() {
        val videoAdPosID = "YOUR_FULL_VIDEO_AD_ID"
        val fullVideo = TT_FullVideo()
        fullVideo.LoadTTFullVideo(
            this, videoAdPosID, 1, object : FullVideo_API_TT.TTFullVideoListener {
                override fun onFullScreenVideoCachedReady() {}

                override fun onObClose() {

                }

                override fun onObShow() {
                    UMPostUtils.onEvent(applicationContext, "share_interaction_show")
                }

                override fun onObVideoBarClick() {
                    UMPostUtils.onEvent(applicationContext, "share_interaction_click")
                }

                override fun onVideoComplete() {

                }

                override fun onSkippedVideo() {
                }

                override fun onError(code: Int, msg: String) {
                    UMPostUtils.onEvent(applicationContext, "share_interaction_failed")
                    Log.e("Interaction", "ShareFullVideo  code:$code msg:$msg")
                }
            }
        )
    }




    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        DOPermissions.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.removeListener(playerListener)
        player?.removeListener(videoSizeListener)
        player?.release()
        if(PermissionHelper.getInstance().isShowing())
            PermissionHelper.getInstance().dismiss()
        SettingsHelper.release()
        dataRefreshEvent.dispatch(2)
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
        playerView?.onPause()
        if (player?.isPlaying == true) player?.pause()
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
        playerView?.onResume()
    }

    override fun onStop() {
        super.onStop()
        player?.stop()
    }

    private val playerListener = PlayerEventListener()

    inner class PlayerEventListener :
        Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            super.onIsPlayingChanged(isPlaying)
            if (isPlaying) {
                UMPostUtils.onEvent(applicationContext, "play_video")
                saveImgView.visibility = View.INVISIBLE
                shareImgView.attachToWindow(window.decorView as ViewGroup,
                    object : MyShareImgView.ShareCallback {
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

    private val videoSizeListener = object : Player.Listener {
        override fun onVideoSizeChanged(videoSize: VideoSize) {
            super.onVideoSizeChanged(videoSize)
            if (videoSize.width >= videoSize.height) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    private fun requestStoragePermissionDialog() {
        PermissionHelper.getInstance().showRationale(this, getString(R.string.dialog_permission_photo), object : PermissionRationale.OnConfirmListener {
            override fun onConfirm() {
                PermissionHelper.getInstance().dismiss()
                DOPermissions.getInstance().requestPermissions(
                    this@ShareActivity, getString(R.string.dialog_permission_photo),
                    140,
                    *AppPermissions.STORAGE
                )
            }
        })
    }

}
