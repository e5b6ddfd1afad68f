package com.vallelia.ropeskipping.mui.jumprope.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.ViewPager
import com.dalnolin.fitkit.datastore.DataStoreUtils
import com.dalnolin.fitkit.datastore.VoiceSpeaker
import com.dalnolin.fitkit.datastore.ViewClickUtils
import com.dalnolin.fitkit.model.SkippingType
import com.dalnolin.fitkit.skipping.SkippingController
import com.dalnolin.fitkit.skipping.SkippingState
import com.dalnolin.fitkit.skipping.SkippingStatusCallback
import com.bumptech.glide.Glide
import com.dotools.umlibrary.UMPostUtils
import com.vallelia.ropeskipping.R
import com.vallelia.ropeskipping.databinding.ViewSkippingManageBinding
import com.vallelia.ropeskipping.mui.jumprope.guide.BannerView
import com.tools.permissions.library.DOPermissions
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap

class SkippingManageView : ConstraintLayout {
    private var callback: SkippingManageCallback? = null
    private lateinit var dataBinding: ViewSkippingManageBinding
    private val handler = Handler(Looper.getMainLooper())
    private var hideRunnable: Runnable? = null
    private var started = false
    private var rest = 0
    private var count = 0
    private var groupNum = 0
    private var mode: SkippingType? = null
    private var target = 0
    private var stopRequested = false

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    @SuppressLint("SetTextI18n")
    private fun updateCountProgress(count: Int, groupNum: Int) {
        if (groupNum != 0) {
            dataBinding.groupLayout.visibility = View.VISIBLE
            if (dataBinding.groupProgress.max != groupNum) {
                dataBinding.groupProgress.max = groupNum
            }
            // count is the number of finished groups, so the shown group is 1-based. With count 0
            // and groupNum 3, the bar sits at 1 of 3 and reads "1" over "3".
            dataBinding.groupProgress.progress = count + 1
            dataBinding.groupCurrent.text = "${count + 1}${context.getString(R.string.unit_g)}"
            dataBinding.groupTotal.text = "${groupNum}${context.getString(R.string.unit_g)}"
        }
    }

    fun setupMode(type: Int, num: Int) {
        // type is matched by SkippingType ordinal, and each mode reads its own keys, such as
        // "skipping_time_mode_group_num". Any other value falls back to FREE with no groups or
        // rest.
        mode = if (type == SkippingType.TIME.ordinal) {
            groupNum = DataStoreUtils.readValue(
                context.applicationContext,
                "skipping_${SkippingType.TIME.name.lowercase()}_mode_group_num",
                0
            )
            rest = DataStoreUtils.readValue(
                context.applicationContext,
                "skipping_${SkippingType.TIME.name.lowercase()}_mode_group_rest",
                0
            )
            SkippingType.TIME
        } else if (type == SkippingType.COUNT.ordinal) {
            groupNum = DataStoreUtils.readValue(
                context.applicationContext,
                "skipping_${SkippingType.COUNT.name.lowercase()}_mode_group_num",
                0
            )
            rest = DataStoreUtils.readValue(
                context.applicationContext,
                "skipping_${SkippingType.COUNT.name.lowercase()}_mode_group_rest",
                0
            )
            SkippingType.COUNT
        } else if (type == SkippingType.SPEED.ordinal) {
            groupNum = DataStoreUtils.readValue(
                context.applicationContext,
                "skipping_${SkippingType.SPEED.name.lowercase()}_mode_group_num",
                0
            )
            rest = DataStoreUtils.readValue(
                context.applicationContext,
                "skipping_${SkippingType.SPEED.name.lowercase()}_mode_group_rest",
                0
            )
            SkippingType.SPEED
        } else {
            groupNum = 0
            rest = 0
            SkippingType.FREE
        }
        // A new mode setup starts group counting from zero.
        target = num
        count = 0
        if (groupNum != 0) {
            val map = HashMap<String, String>()
            map["type"] = "${mode!!.name}-${groupNum}-${rest}"
            UMPostUtils.onEventMap(context.applicationContext, "ksfzxls", map)
        }
        // mode was assigned just above, so the non-null assertion holds.
        SkippingController.getInstance().setSkipping(mode!!, target)
    }

    fun refreshGroupProgress() {
        updateGroupProgress(count, groupNum, rest)
    }

    @SuppressLint("SetTextI18n")
    fun updateGroupProgress(count: Int, groupNum: Int, rest: Int) {
        // With no groups (groupNum 0) there is no rest screen and the progress bar is left
        // untouched.
        if (groupNum != 0) {
            dataBinding.restMsgView.visibility = View.VISIBLE
            dataBinding.restMsgView.startRest(
                dataBinding.msgView.getModeText(),
                count,
                groupNum,
                rest,
                object : SkippingRestMsgView.RestCallback {
                    override fun onFinished() {
                        dataBinding.restMsgView.visibility = View.INVISIBLE
                        // When the rest countdown ends, the controller is reset for the next
                        // group.
                        SkippingController.getInstance().reset()
                    }
                }
            )
            if (dataBinding.groupProgress.max != groupNum) {
                dataBinding.groupProgress.max = groupNum
            }
            dataBinding.groupProgress.progress = count + 1
            dataBinding.groupCurrent.text = "${count + 1}${context.getString(R.string.unit_g)}"
            dataBinding.groupTotal.text = "${groupNum}${context.getString(R.string.unit_g)}"
        }
    }

    private fun setupRootClickListener() {
        setOnClickListener {
            val skippingController: SkippingController = SkippingController.getInstance()
            // Taps reveal the controls only while a session runs or is paused, never in READY or
            // STOPPED.
            if (skippingController.getState() !== SkippingState.STOPPED && skippingController.getState() !== SkippingState.READY) {
                showControls()
            }
        }
    }

    private fun showControls() {
        if (dataBinding.controlLayout.visibility != View.VISIBLE) {
            dataBinding.controlLayout.visibility = View.VISIBLE
        }
        // Each tap pushes the auto-hide back to 3 seconds after the latest tap. hideRunnable
        // exists before any tap, because the root listener is only set after onStart.
        hideRunnable?.let {
            handler.removeCallbacks(it)
            handler.postDelayed(it, 3000L)
        }
    }

    private fun setFlipVisible(visible: Boolean) {
        dataBinding.flip.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun showGuideView() {
        val viewStub =
            dataBinding.guideStub.viewStub?.inflate() as RelativeLayout
        val banner = ArrayList<Int?>()
        banner.add(R.mipmap.ic_guide_one)
        banner.add(R.mipmap.ic_guide_two)
        banner.add(R.mipmap.ic_guide_three)
        val bannerView =
            viewStub.findViewById<BannerView>(
                R.id.banner_view
            )!!
        val ll_skipping = viewStub.findViewById<TextView>(
            R.id.ll_skipping
        )!!
        val tv_skipping_name =
            viewStub.findViewById<TextView>(
                R.id.tv_skipping_name
            )!!
        val tv_skipping_note =
            viewStub.findViewById<TextView>(
                R.id.tv_skipping_note
            )!!
        val skip =
            viewStub.findViewById<TextView>(R.id.skip)!!
        bannerView.setViewFactory { bannerData, position, parent ->
            val imageView = ImageView(parent.context)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            Glide.with(parent.context.applicationContext).load(bannerData).into(
                imageView
            )
            imageView
        }
        bannerView.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Position 2 and any later page show the third title and note.
                when (position) {
                    0 -> {
                        tv_skipping_name.text =
                            this@SkippingManageView.context.getString(R.string.video_guide_title_1)
                        tv_skipping_note.text =
                            this@SkippingManageView.context.getString(R.string.video_guide_note_1)
                    }

                    1 -> {
                        tv_skipping_name.text =
                            this@SkippingManageView.context.getString(R.string.video_guide_title_2)
                        tv_skipping_note.text =
                            this@SkippingManageView.context.getString(R.string.video_guide_note_2)
                    }

                    else -> {
                        tv_skipping_name.text =
                            this@SkippingManageView.context.getString(R.string.video_guide_title_3)
                        tv_skipping_note.text =
                            this@SkippingManageView.context.getString(R.string.video_guide_note_3)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        bannerView.setDataList(banner)
        bannerView.start()
        ll_skipping.setOnClickListener {
            UMPostUtils.onEvent(this@SkippingManageView.context.applicationContext, "skip_action_demonstration")
            // The guide is detached before resetUi starts human detection.
            viewStub.removeAllViews()
            removeView(viewStub)
            resetUi()
        }
        skip.setOnClickListener {
            UMPostUtils.onEvent(this@SkippingManageView.context.applicationContext, "no_longer_demonstration")
            // Unlike the other dismiss path, this one persists the choice, so later launches skip
            // the guide.
            DataStoreUtils.saveValue(this@SkippingManageView.context, "show_guide", false)
            viewStub.removeAllViews()
            removeView(viewStub)
            resetUi()
        }
    }

    private fun startRecording() {
        val nameFormat =
            SimpleDateFormat("yyyy.MM.dd.HH.mm.ss")
        // The file is named from the current time in the pattern yyyy.MM.dd.HH.mm.ss, with ".mp4"
        // added.
        val videoDirectory: String = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!
            .absolutePath + File.separator + nameFormat.format(System.currentTimeMillis()) + ".mp4"
        SkippingController.getInstance()
            .startSkipping(
                videoDirectory,
                !DOPermissions.getInstance().hasPermission(context, "android.permission.RECORD_AUDIO")
            )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A pending auto-hide must not run after the view has left the window.
        hideRunnable?.also {
            handler.removeCallbacks(it)
        }
        // The key must match the one used in registerCallback during init, or the callback stays
        // registered.
        SkippingController.getInstance().unregisterCallback("SkippingManageView")
    }

    fun setCallback(callback: SkippingManageCallback?) {
        // null is ignored, so a previously set callback stays in place.
        if (callback == null) return
        this.callback = callback
    }

    fun resetUi() {
        setFlipVisible(true)
        VoiceSpeaker.getInstance().speakSkipping()
        dataBinding.exit.visibility = View.VISIBLE
        dataBinding.msgView.playHintAnimation()
        SkippingController.getInstance().startCheckHuman()
    }

    private fun init() {
        dataBinding = DataBindingUtil.inflate(
            LayoutInflater.from(getContext()),
            R.layout.view_skipping_manage,
            this, true
        )
        // In the layout editor only the layout is inflated. The controller, storage and speaker
        // are never touched.
        if (isInEditMode) return
        ViewClickUtils.setOnThrottleClickListener(dataBinding.flip) {
            ViewClickUtils.applyPressEffect(it, it)
            SkippingController.getInstance().flipCamera()
        }
        ViewClickUtils.setOnThrottleClickListener(dataBinding.pause) {
            ViewClickUtils.applyPressEffect(it, it)
            val map = HashMap<String, String>()
            map["mode"] = SkippingController.getInstance().getSkippingType().name
            UMPostUtils.onEventMap(this@SkippingManageView.context.applicationContext, "pause", map)
            SkippingController.getInstance().pauseSkipping()
        }
        ViewClickUtils.setOnThrottleClickListener(dataBinding.resume) {
            ViewClickUtils.applyPressEffect(it, it)
            val map = HashMap<String, String>()
            map["mode"] = SkippingController.getInstance().getSkippingType().name
            UMPostUtils.onEventMap(this@SkippingManageView.context.applicationContext, "start", map)
            // Resume goes back through human detection instead of calling resumeSkipping. Both
            // buttons stay hidden until onPause, onResume or onReset show them.
            dataBinding.resume.visibility = View.GONE
            dataBinding.pause.visibility = View.GONE
            SkippingController.getInstance().resumeCheckHuman()
        }
        ViewClickUtils.setOnThrottleClickListener(dataBinding.exit) {
            ViewClickUtils.applyPressEffect(it, it)
            // Exit is disabled so repeated taps can't stop twice. Only onStop and onError enable
            // it again.
            it.isEnabled = false
            // Before onStart the view just exits. Once started, it asks the controller to stop,
            // and the flag reaches the callback as userStop.
            if (!started) {
                callback?.onExit()
            } else {
                stopRequested = true
                SkippingController.getInstance().stopSkipping()
            }
        }
        val voiceMode =
            DataStoreUtils.readValue(context.applicationContext, "select_sound_mode", 0)
        // -1 leaves the speaker's voice as it is. 0 selects the primary voice, and any other value
        // selects the other one.
        if (voiceMode != -1) {
            VoiceSpeaker.getInstance().setPrimaryVoice(voiceMode == 0)
        }
        // With the watermark setting on, the controller also gets the second draw layout.
        if (DataStoreUtils.readValue(
                context.applicationContext,
                "video_watermark",
                true
            )
        ) {
            SkippingController.getInstance().attachViews(
                dataBinding.visionView,
                dataBinding.drawContainer.getShowDrawLayout(),
                dataBinding.drawContainer.getGoneDrawLayout()
            )
        } else {
            SkippingController.getInstance()
                .attachViews(dataBinding.visionView, dataBinding.drawContainer.getShowDrawLayout())
        }
        SkippingController.getInstance().setRecordingEnabled(
            DataStoreUtils.readValue(
                context.applicationContext, "show_skeletal_line", false
            )
        )
        dataBinding.msgView.setCountDownCallback(object : SkippingMsgView.CountDownCallback {
            override fun onCountdownRestart() {
                // A countdown restart begins a new recording. The end of the countdown resumes
                // skipping.
                this@SkippingManageView.startRecording()
            }

            override fun onCountdownDone() {
                SkippingController.getInstance().resumeSkipping()
            }
        })
        SkippingController.getInstance()
            .registerCallback("SkippingManageView", object : SkippingStatusCallback {
                override fun onError(e: Exception) {
                    Log.d("SkippingManageView", "onError")
                    // Group state is cleared so refreshGroupProgress shows nothing after an error.
                    started = false
                    dataBinding.exit.isEnabled = true
                    count = 0
                    groupNum = 0
                    rest = 0
                    UMPostUtils.onEvent(this@SkippingManageView.context.applicationContext, "skipping_error")
                    UMPostUtils.onReportError(this@SkippingManageView.context.applicationContext, e)
                    e.printStackTrace()
                    callback?.onError()
                }

                override fun onReady() {
                    Log.d("SkippingManageView", "onReady")
                    // Each new round clears the flag, so a later stop the user didn't ask for
                    // reports userStop false.
                    stopRequested = false
                    dataBinding.controlLayout.visibility = View.INVISIBLE
                    // The group bar is refreshed before each round with the current finished-group
                    // count.
                    updateCountProgress(count, groupNum)
                    setFlipVisible(false)
                }

                override fun onStart() {
                    started = true
                    // Drawing, the pause button and tap handling appear 1.5 seconds after the
                    // controller reports start.
                    postDelayed({
                        dataBinding.drawContainer.visibility = View.VISIBLE
                        dataBinding.pause.visibility = View.VISIBLE
                        VoiceSpeaker.getInstance().speakSkippingCount()
                        showControls()
                        setupRootClickListener()
                    }, 1500)
                }

                override fun onStop() {
                    Log.d("SkippingManageView", "onStop")
                    started = false
                    dataBinding.exit.isEnabled = true
                    // count holds finished groups, so each stop with groups configured adds one
                    // before computing what is left. With groupNum 3, the stops give remainGroup
                    // 2, 1, then 0.
                    if (groupNum > 0) {
                        count++
                        val remainGroup = groupNum - count
                        // Only the stop that finishes the last group reports the completion event.
                        // Its payload is "groupNum-rest", for example "3-30".
                        if (remainGroup <= 0) {
                            val map = HashMap<String, String>()
                            map["type"] = "${groupNum}-${rest}"
                            UMPostUtils.onEventMap(this@SkippingManageView.context.applicationContext, "wcfzxls", map)
                        }
                        callback?.onProgress(
                            remainGroup,
                            SkippingController.getInstance().getFrameCount(),
                            stopRequested
                        )
                    } else {
                        // Without groups, the remaining-group figure is always 0.
                        callback?.onProgress(
                            0,
                            SkippingController.getInstance().getFrameCount(),
                            stopRequested
                        )
                    }
                }

                override fun onPause() {
                    Log.d("SkippingManageView", "onPause")
                    dataBinding.pause.visibility = View.INVISIBLE
                    dataBinding.resume.visibility = View.VISIBLE
                    dataBinding.resume.isEnabled = true
                }

                override fun onResume() {
                    Log.d("SkippingManageView", "onResume")
                    dataBinding.pause.visibility = View.VISIBLE
                    dataBinding.pause.isEnabled = true
                }

                override fun onReset() {
                    Log.d("SkippingManageView", "onReset")
                    dataBinding.controlLayout.visibility = View.INVISIBLE
                    dataBinding.resume.visibility = View.INVISIBLE
                    dataBinding.pause.visibility = View.VISIBLE
                    dataBinding.pause.isEnabled = true
                    setFlipVisible(false)
                }

                override fun onTimeChanged(seconds: Int, totalSeconds: Int) {
                }

                override fun onCheckHuman(hasHuman: Boolean) {
                }

                override fun onCountChanged(count: Int) {
                    // Announce the remaining count every ten jumps in count mode
                    if (SkippingController.getInstance()
                            .getSkippingType() == SkippingType.COUNT && count > 1 && count % 10 == 0
                    ) {
                        // This speaks how many jumps remain. With a target of 100, count 30 speaks
                        // 70.
                        VoiceSpeaker.getInstance().speakNumber(
                            SkippingController.getInstance()
                                .getTargetCount() - count
                        )
                    }
                }

                override fun onTooFar() {
                }

                override fun onResumeCheckHuman(hasHuman: Boolean) {
                }
            })
        // The runnable is created once and reused for every auto-hide, so removeCallbacks can
        // cancel it.
        if (hideRunnable == null) {
            hideRunnable = Runnable { dataBinding.controlLayout.visibility = View.INVISIBLE }
        }
        // On first use the guide is shown, and resetUi runs only when the guide is dismissed.
        // Otherwise resetUi runs after one second.
        if (DataStoreUtils.readValue(context, "show_guide", true)) {
            showGuideView()
        } else {
            postDelayed({ resetUi() }, 1000)
        }
    }

    interface SkippingManageCallback {
        fun onExit()
        fun onProgress(groupNum: Int, skipCount: Int, userStop: Boolean)
        fun onError()
    }
}
