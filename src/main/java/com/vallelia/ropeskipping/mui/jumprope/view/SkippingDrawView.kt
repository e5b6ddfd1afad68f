package com.vallelia.ropeskipping.mui.jumprope.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.databinding.DataBindingUtil
import com.dalnolin.fitkit.datastore.DateFormatter
import com.dalnolin.fitkit.model.SkippingType
import com.dalnolin.fitkit.skipping.SkippingController
import com.dalnolin.fitkit.skipping.SkippingStatusCallback
import com.vallelia.ropeskipping.R
import com.vallelia.ropeskipping.databinding.ViewSkippingManageMdrawBinding

class SkippingDrawView : RelativeLayout {

    private lateinit var dataBinding: ViewSkippingManageMdrawBinding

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
     * 初始化界面
     */
    private fun initView() {
        dataBinding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.view_skipping_manage_mdraw,
            this,
            true
        )

        SkippingController.getInstance()
            .registerCallback("SkippingDrawView", object : SkippingStatusCallback {
                override fun onTimeChanged(second: Int, minute: Int) {
                    setSecondText(second)
                    setMinuteText(minute)
                }

                override fun onReset() {
                    resetDisplay()
                }

                override fun onCountChanged(totalCount: Int) {
                    when (SkippingController.getInstance().getSkippingType()) {
                        SkippingType.COUNT -> {
                            val leftCount =
                                SkippingController.getInstance().getTargetCount() - totalCount
                            dataBinding.n.text = leftCount.toString()
                        }

                        else -> {
                            dataBinding.n.text = totalCount.toString()
                        }
                    }
                }

                override fun onReady() {
                    // 跳绳准备状态
                    resetDisplay()
                }

                override fun onStart() {
                    when (SkippingController.getInstance().getSkippingType()) {
                        SkippingType.COUNT, SkippingType.SPEED -> {
                            dataBinding.o.visibility = View.VISIBLE
                            dataBinding.p.text =
                                SkippingController.getInstance().getTargetCount().toString()
                        }

                        else -> {}
                    }
                    dataBinding.l.visibility = View.VISIBLE
                }

                override fun onPause() {

                }

                override fun onResume() {

                }

                override fun onError(error: Exception) {

                }

                override fun onStop() {

                }

                override fun onTooFar() {

                }

                override fun onCheckHuman(isPass: Boolean) {

                }

                override fun onResumeCheckHuman(hasHuman: Boolean) {

                }
            })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SkippingController.getInstance()
            .unregisterCallback("SkippingDrawView")
    }

    fun getShowDrawLayout(): View {
        return dataBinding.l
    }

    fun getGoneDrawLayout(): View {
        return dataBinding.d
    }

    /**
     * 重新设置显示效果
     */
    private fun resetDisplay() {
        setSecondText(0)
        setMinuteText(0)
        when (SkippingController.getInstance().getSkippingType()) {
            SkippingType.COUNT -> {
                val targetCount = SkippingController.getInstance().getTargetCount()
                dataBinding.n.text = targetCount.toString()
            }

            else -> {
                dataBinding.n.text = 0.toString()
            }
        }
        dataBinding.l.visibility = View.VISIBLE

        dataBinding.a.text = context.packageManager.getApplicationLabel(
            context.applicationInfo
        )
        val time = System.currentTimeMillis()
        dataBinding.e.text = DateFormatter.formatTime(time)
        dataBinding.b.text = DateFormatter.formatDate(time)
        dataBinding.l.visibility = View.INVISIBLE
    }

    /**
     * 设置分钟倒计时显示
     * 9->09
     * 10->10
     * 11->11
     */
    fun setMinuteText(minute: Int) {
        if (minute > 59) {

            val str = (minute / 60).toString()
            if (str.length > 1) {
                val firstChar = str[0]
                val secondChar = str[1]
                val s1 = firstChar.toString()
                val s2 = secondChar.toString()
                if (dataBinding.h.text != s1) {
                    dataBinding.h.text = s1
                }

                if (dataBinding.i.text != s2) {
                    dataBinding.i.text = s2
                }
            } else {
                if (dataBinding.h.text != "0") {
                    dataBinding.h.text = "0"
                }

                if (dataBinding.i.text != str) {
                    dataBinding.i.text = str
                }
            }
        } else {
            if (dataBinding.h.text != "0") {
                dataBinding.h.text = "0"
            }
            if (dataBinding.i.text != "0") {
                dataBinding.i.text = "0"
            }
        }
    }

    /**
     * 设置秒数倒计时显示
     */
    fun setSecondText(second: Int) {
        if (second < 60) {
            val s = second.toString()
            if (s.length > 1) {
                val firstChar = s[0]
                val secondChar = s[1]
                val s1 = firstChar.toString()
                val s2 = secondChar.toString()
                if (dataBinding.j.text != s1) {
                    dataBinding.j.text = s1
                }

                if (dataBinding.k.text != s2) {
                    dataBinding.k.text = s2
                }
            } else {
                if (dataBinding.j.text != "0") {
                    dataBinding.j.text = "0"
                }
                dataBinding.k.text = s
            }
        } else {
            dataBinding.j.text = "0"
            dataBinding.k.text = "0"
        }
    }
}
