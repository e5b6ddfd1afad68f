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

import api.fullvideo.FullVideo_API_TT_MORE

import com.dalnolin.fitkit.binding.BindingConfig
import com.dalnolin.fitkit.constants.PermissionConstants
import com.dalnolin.fitkit.dialog.PermissionDialog
import com.dalnolin.fitkit.dialog.PermissionDialogHelper
import com.dalnolin.fitkit.k5.m
import com.dalnolin.fitkit.u3.f1
import com.dalnolin.fitkit.u3.k
import com.dalnolin.fitkit.u3.n
import com.dalnolin.fitkit.u3.p1
import com.dalnolin.fitkit.u3.r0
import com.dalnolin.fitkit.utils.AdUtils
import com.dalnolin.fitkit.utils.FileUtils
import com.dalnolin.fitkit.utils.SettingsHelper
import com.dalnolin.fitkit.utils.ShareUtils
import com.dotools.umlibrary.UMPostUtils
import com.google.android.exoplayer2.ui.PlayerView
import com.vallelia.base.BaseDataBindingActivity
import com.vallelia.morelibrary.TT_More_FullVideo
import com.vallelia.ropeskipping.BR
import com.vallelia.ropeskipping.R
import com.vallelia.ropeskipping.event.DataRefreshEvent
import com.vallelia.ropeskipping.event.PageChangeEvent
import com.vallelia.ropeskipping.model.AppDataInitializer
import com.vallelia.ropeskipping.model.bean.SkippingTypeEnum
import com.vallelia.ropeskipping.ui.share.view.ShareImgView
import com.tools.permissions.library.DOPermissions

import java.io.File
import java.text.SimpleDateFormat
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareActivity : BaseDataBindingActivity(), DOPermissions.DOPermissionsCallbacks {

    private var player: p1? = null
    private lateinit var dataRefreshEvent: DataRefreshEvent
    private lateinit var pageChangeEvent: PageChangeEvent
    private lateinit var shareImgView: ShareImgView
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

    override fun initView() {
        videoPath = intent.getStringExtra("path")
        val mode = intent.getIntExtra("mode", 0)
        val duration = intent.getIntExtra("duration", 0)
        val count = intent.getIntExtra("count", 0)
        val quantity = intent.getIntExtra("quantity", 0)
        recordUuid = UUID.fromString(intent.getStringExtra("uuid"))
        shareImgView = findViewById(R.id.shareImgView)
        saveImgView = findViewById(R.id.save_img)
        val fileDirPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath
        val sdf = SimpleDateFormat("yyyy.MM.dd.HH.mm.ss")
        imagePath = fileDirPath + File.separator + sdf.format(System.currentTimeMillis()) + ".jpg"

        val skippingMode = when (mode) {
            SkippingTypeEnum.TIME.ordinal -> SkippingTypeEnum.TIME
            SkippingTypeEnum.COUNT.ordinal -> SkippingTypeEnum.COUNT
            else -> SkippingTypeEnum.FREE
        }
        delayAction(
            {
                shareImgView.bindShareData(skippingMode, duration, count, quantity, imagePath!!)
                preparePlayer(videoPath!!)
            }, 300
        )
        if (AdUtils.isAdEnabled(applicationContext)) {
            loadFullVideoAd()
        }
    }

    private fun preparePlayer(path: String) {
        // Paths containing ":" are treated as URIs, others as local files
        val pathSplits = path.split(":")
        if (player == null) {
            playerView = findViewById(R.id.exo_playerView)
            player = p1.b(applicationContext).v(
                k.a().b(true).a()
            ).u()
            playerView!!.setPlayer(player)
            player!!.V(playerListener)
            player!!.N(videoSizeListener)
            val mediaSource =
                if (pathSplits.size > 1) r0.c(path) else r0.b(Uri.fromFile(File(path)))
            player!!.X(mediaSource)
            player!!.z(true)
        } else {
            val mediaSource =
                if (pathSplits.size > 1) r0.c(path) else r0.b(Uri.fromFile(File(path)))
            player!!.b0(mediaSource)
        }
        player!!.prepare()
        player?.a0()
    }

    override fun initEvents() {
        dataRefreshEvent = getEvent(DataRefreshEvent::class.java)
        pageChangeEvent = getEvent(PageChangeEvent::class.java)
    }

    override fun getBindingConfig(): BindingConfig {
        return BindingConfig()
            .setLayout(R.layout.activity_share)
            .addBindingParam(BR.clickHandler, ClickHandler())
    }

    inner class ClickHandler {
        fun onBackClick(v: View) {
            finish()
        }

        fun onCloseClick(v: View) {
            pageChangeEvent.send(2)
            finish()
        }

        fun onSavePictureClick(v: View) {
            UMPostUtils.onEvent(applicationContext, "save_the_picture")
            sharing = false
            if (DOPermissions.getInstance().hasPermissions(this@ShareActivity, *PermissionConstants.storagePermissions)) {
                savePicture()
            } else {
                saveType = 0
                requestStoragePermissionDialog()
            }
        }

        fun onSaveVideoClick(v: View) {
            UMPostUtils.onEvent(applicationContext, "save_the_video")
            if (DOPermissions.getInstance().hasPermissions(this@ShareActivity, *PermissionConstants.storagePermissions)) {
                saveVideo()
            } else {
                saveType = 1
                requestStoragePermissionDialog()
            }
        }

        fun onSharePicturesClick(v: View) {
            UMPostUtils.onEvent(applicationContext, "share_pictures")
            if (DOPermissions.getInstance().hasPermissions(this@ShareActivity, *PermissionConstants.storagePermissions)) {
                if (imageSaved)
                    ShareUtils.shareImage(this@ShareActivity, imagePath!!, true)
                else {
                    sharing = true
                    savePicture()
                }
            } else {
                saveType = 0
                requestStoragePermissionDialog()
            }
        }

        fun onOpenSettingsClick(v: View){
            SettingsHelper.openSettings(this@ShareActivity)
        }
    }


    override fun onPermissionsGranted(i: Int, list: List<String>) {
        FileUtils.apply {
            createDir(getPictureDir())
            createDir(getVideoDir())
        }
        if (saveType == 0) {
            savePicture()
        } else {
            saveVideo()
        }
    }

    override fun onPermissionsDenied(i: Int, list: List<String>) {
    }


    //保存图片视频
    private fun savePicture() {
        if (!imageSaved) {
            CoroutineScope(Dispatchers.Default).launch {
                imagePath?.let {
                    val files = FileUtils.copyFiles(File(it), File(FileUtils.getPictureDir()), true)
                    imageSaved = true
                    imagePath = files[0]
                    AppDataInitializer.instance.getRecordDao().let {
                        val record = it.getRecord(recordUuid!!)
                        record.imagePath = imagePath!!
                        AppDataInitializer.instance.getRecordDao().updateRecord(record)
                    }
                    withContext(Dispatchers.Main) {
                        FileUtils.notifyMediaScan(applicationContext, it)
                        if (sharing) {
                            delayAction(
                                {
                                    ShareUtils.shareImage(this@ShareActivity, imagePath!!, true)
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
                    val files = FileUtils.copyFiles(File(it), File(FileUtils.getVideoDir()), true)
                    videoSaved = true
                    videoPath = files[0]
                    AppDataInitializer.instance.getRecordDao().let {
                        val record = it.getRecord(recordUuid!!)
                        record.videoPath = videoPath!!
                        AppDataInitializer.instance.getRecordDao().updateRecord(record)
                    }
                }
                withContext(Dispatchers.Main) {
                    videoPath?.let {
                        FileUtils.notifyMediaScan(applicationContext, it)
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
        val fullVideo_apiTtMore = TT_More_FullVideo()
        fullVideo_apiTtMore.LoadTTFullVideo(
            this, videoAdPosID, 1, object : FullVideo_API_TT_MORE.TTFullVideoListener {
                override fun onClose() {

                }

                override fun onShow() {
                    UMPostUtils.onEvent(applicationContext, "share_interaction_show")
                }

                override fun onVideoBarClick() {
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
        player?.i(playerListener)
        player?.v(videoSizeListener)
        player?.S0()
        if(PermissionDialogHelper.getInstance().isShowing())
            PermissionDialogHelper.getInstance().dismiss()
        SettingsHelper.release()
        dataRefreshEvent.send(2)
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
        playerView?.B()
        if (player?.isPlaying == true) player?.a0()
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
        playerView?.C()
    }

    override fun onStop() {
        super.onStop()
        player?.d0()
    }

    private fun showToast(content: String) {
        Toast.makeText(applicationContext, content, Toast.LENGTH_SHORT).show()
    }

    private val playerListener = PlayerEventListener()

    inner class PlayerEventListener :
        f1.a {
        override fun V(isLoading: Boolean) {
            super.V(isLoading)
            if (isLoading) {
                UMPostUtils.onEvent(applicationContext, "play_video")
                saveImgView.visibility = View.INVISIBLE
                shareImgView.showOverlay(window.decorView as ViewGroup,
                    object : ShareImgView.ShareCallback {
                        override fun onFinished() {
                            saveImgView.visibility = View.VISIBLE
                            player?.a0()
                        }
                    })
            }
        }

        override fun j(error: n) {
            super.j(error)
            Toast.makeText(applicationContext, "播放失败了", Toast.LENGTH_SHORT).show()
        }
    }

    private val videoSizeListener = object : m {
        override fun c(
            width: Int, height: Int,
            unappliedRotationDegrees: Int,
            pixelWidthHeightRatio: Float
        ) {
            super.c(width, height, unappliedRotationDegrees, pixelWidthHeightRatio)
            if (width >= height) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    private fun requestStoragePermissionDialog() {
        PermissionDialogHelper.getInstance().show(this, getString(R.string.dialog_permission_photo), object : PermissionDialog.OnConfirmListener {
            override fun onConfirm() {
                PermissionDialogHelper.getInstance().dismiss()
                DOPermissions.getInstance().requestPermissions(
                    this@ShareActivity, getString(R.string.dialog_permission_photo),
                    140,
                    *PermissionConstants.storagePermissions
                )
            }
        })
    }

}
