/*
 * Runs the rest countdown between groups. `startRest` fills the tip, the ring and the group
 * progress, then schedules a one-second tick with the view's `postDelayed`. Each tick lowers
 * `remainingSeconds`, updates the label and ring, and reposts itself until it reaches zero, when
 * it calls `RestCallback.onFinished`. The skip button ends the rest early by reporting an event,
 * calling `onFinished` and removing the pending tick.
 */
package com.vallelia.ropeskipping.mui.jumprope.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.databinding.DataBindingUtil
import com.dotools.umlibrary.UMPostUtils
import com.vallelia.ropeskipping.R
import com.vallelia.ropeskipping.databinding.ViewSkippingManageRestMsgBinding
import java.util.concurrent.TimeUnit

/**
 * 休息时提示布局
 */
class SkippingRestMsgView : RelativeLayout {

    private lateinit var dataBinding: ViewSkippingManageRestMsgBinding

    /**
     * Replaced on each `startRest`; both the skip click and the tick read it.
     */
    private var callback: RestCallback? = null
    private var remainingSeconds = 0
    /**
     * Created once and reused for every rest, so `removeCallbacks` with this same instance removes
     * whichever tick is pending.
     */
    private var tickRunnable: Runnable? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        dataBinding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.view_skipping_manage_rest_msg,
            this,
            true
        )
        dataBinding.restSkip.setOnClickListener {
            onCancelClick(it)
        }
    }

    /**
     * 点击了取消按钮
     */
    private fun onCancelClick(v: View) {
        // The callback is notified before the pending tick is removed.
        UMPostUtils.onEvent(context.applicationContext, "tgxxdjs")
        callback?.onFinished()
        removeCallbacks(tickRunnable)

    }

    @SuppressLint("SetTextI18n")
    fun startRest(
        tipText: String,
        currentGroup: Int,
        totalGroups: Int,
        restDuration: Int,
        callback: RestCallback
    ) {
        this.callback = callback
        remainingSeconds = restDuration
        // Max and progress start equal, so the ring begins full and empties as each tick lowers
        // progress.
        dataBinding.restRing.progressMax = remainingSeconds.toFloat()
        dataBinding.restRing.progress = remainingSeconds.toFloat()
        dataBinding.restTip.text = tipText
        dataBinding.restSeconds.text = restDuration.toString()



        dataBinding.restGroupProgress.max = totalGroups

        dataBinding.restGroupProgress.progress = currentGroup

        // For group 2 of 5, this is the string resource followed by "2/5".
        dataBinding.restGroupText.text =
            context.getString(R.string.ups_detail_chart_set) + currentGroup + "/" + totalGroups
        if (tickRunnable == null) {
            tickRunnable = Runnable {
                // Decrements before checking: a 3-second rest shows 2, then 1, and at 0 updates
                // only the ring before finishing, so the label last reads 1.
                remainingSeconds--
                if (remainingSeconds == 0) {
                    dataBinding.restRing.updateProgress(remainingSeconds.toFloat())
                    this@SkippingRestMsgView.callback?.onFinished()
                    removeCallbacks(tickRunnable)
                    return@Runnable
                }
                dataBinding.restSeconds.text = remainingSeconds.toString()
                dataBinding.restRing.updateProgress(remainingSeconds.toFloat())
                // Reposting itself forms the one-second loop; reaching zero or a skip click stops
                // it.
                postDelayed(tickRunnable, TimeUnit.SECONDS.toMillis(1))
            }
        }
        // The first tick fires one second after the start, so the full duration stays on screen
        // for that first second.
        postDelayed(tickRunnable, TimeUnit.SECONDS.toMillis(1))
    }

    interface RestCallback {
        fun onFinished()
    }


}
