/*
 * Shows the live skipping display (timer digits, jump count, optional target) and a watermark with
 * the app name and the time, all driven by callbacks from the `SkippingController` singleton.
 * `initView` inflates the layout and registers a callback under the key "SkippingDrawView", and
 * `onDetachedFromWindow` unregisters with the same key. In COUNT mode the count shows jumps left
 * to the target; in every other mode it shows jumps done. The minute and second digits each sit in
 * separate tens and ones text views, and the setters split the number into characters.
 */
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

    /**
     * Assigned in `initView`, which every constructor calls, so it is ready before any callback
     * can arrive.
     */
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

        // The key string must stay identical to the one passed to `unregisterCallback` in
        // `onDetachedFromWindow`.
        SkippingController.getInstance()
            .registerCallback("SkippingDrawView", object : SkippingStatusCallback {
                // `seconds` feeds the second digits and `totalSeconds` the minute digits;
                // `setMinuteText` derives the minutes by dividing by 60.
                override fun onTimeChanged(seconds: Int, totalSeconds: Int) {
                    setSecondText(seconds)
                    setMinuteText(totalSeconds)
                }

                override fun onReset() {
                    resetDisplay()
                }

                override fun onCountChanged(totalCount: Int) {
                    when (SkippingController.getInstance().getSkippingType()) {
                        SkippingType.COUNT -> {
                            // Counts down, for example a target of 100 after 30 jumps shows 70.
                            val leftCount =
                                SkippingController.getInstance().getTargetCount() - totalCount
                            dataBinding.count.text = leftCount.toString()
                        }

                        else -> {
                            dataBinding.count.text = totalCount.toString()
                        }
                    }
                }

                override fun onReady() {
                    // 跳绳准备状态
                    resetDisplay()
                }

                override fun onStart() {
                    when (SkippingController.getInstance().getSkippingType()) {
                        // Only the target-based modes reveal the target row; other modes leave its
                        // visibility as it was.
                        SkippingType.COUNT, SkippingType.SPEED -> {
                            dataBinding.targetLayout.visibility = View.VISIBLE
                            dataBinding.target.text =
                                SkippingController.getInstance().getTargetCount().toString()
                        }

                        else -> {}
                    }
                    // Shows the live layout again after `resetDisplay` left it invisible.
                    dataBinding.drawLayout.visibility = View.VISIBLE
                }

                // This and the callbacks below leave the display unchanged.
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
        return dataBinding.drawLayout
    }

    fun getGoneDrawLayout(): View {
        return dataBinding.watermarkLayout
    }

    /**
     * 重新设置显示效果
     */
    private fun resetDisplay() {
        // In COUNT mode the count shows the full target, which matches `onCountChanged` with a
        // total of 0; other modes show 0.
        setSecondText(0)
        setMinuteText(0)
        when (SkippingController.getInstance().getSkippingType()) {
            SkippingType.COUNT -> {
                val targetCount = SkippingController.getInstance().getTargetCount()
                dataBinding.count.text = targetCount.toString()
            }

            else -> {
                dataBinding.count.text = 0.toString()
            }
        }
        dataBinding.drawLayout.visibility = View.VISIBLE

        // The watermark is stamped with the app label and the current date and time at reset, not
        // when skipping starts.
        dataBinding.watermarkName.text = context.packageManager.getApplicationLabel(
            context.applicationInfo
        )
        val time = System.currentTimeMillis()
        dataBinding.watermarkTime.text = DateFormatter.formatTime(time)
        dataBinding.watermarkDate.text = DateFormatter.formatDate(time)
        // Ends invisible; `onStart` makes it visible.
        dataBinding.drawLayout.visibility = View.INVISIBLE
    }

    /**
     * 设置分钟倒计时显示
     * 9->09
     * 10->10
     * 11->11
     */
    fun setMinuteText(totalSeconds: Int) {
        // Minutes are `totalSeconds / 60`: 125 gives "2", shown as tens "0" and ones "2"; 750
        // gives "12", shown as "1" and "2"; anything under 60 shows "00". Each digit is written
        // only when its current text differs.
        if (totalSeconds > 59) {

            val str = (totalSeconds / 60).toString()
            if (str.length > 1) {
                val firstChar = str[0]
                val secondChar = str[1]
                val s1 = firstChar.toString()
                val s2 = secondChar.toString()
                if (dataBinding.minuteTens.text != s1) {
                    dataBinding.minuteTens.text = s1
                }

                if (dataBinding.minuteOnes.text != s2) {
                    dataBinding.minuteOnes.text = s2
                }
            } else {
                if (dataBinding.minuteTens.text != "0") {
                    dataBinding.minuteTens.text = "0"
                }

                if (dataBinding.minuteOnes.text != str) {
                    dataBinding.minuteOnes.text = str
                }
            }
        } else {
            if (dataBinding.minuteTens.text != "0") {
                dataBinding.minuteTens.text = "0"
            }
            if (dataBinding.minuteOnes.text != "0") {
                dataBinding.minuteOnes.text = "0"
            }
        }
    }

    /**
     * 设置秒数倒计时显示
     */
    fun setSecondText(second: Int) {
        // Values under 60 are split into two digits (7 shows "0" and "7", 42 shows "4" and "2");
        // 60 or more shows "00".
        if (second < 60) {
            val s = second.toString()
            if (s.length > 1) {
                val firstChar = s[0]
                val secondChar = s[1]
                val s1 = firstChar.toString()
                val s2 = secondChar.toString()
                if (dataBinding.secondTens.text != s1) {
                    dataBinding.secondTens.text = s1
                }

                if (dataBinding.secondOnes.text != s2) {
                    dataBinding.secondOnes.text = s2
                }
            } else {
                if (dataBinding.secondTens.text != "0") {
                    dataBinding.secondTens.text = "0"
                }
                // Unlike the other branches, the ones digit here is written without comparing
                // first.
                dataBinding.secondOnes.text = s
            }
        } else {
            dataBinding.secondTens.text = "0"
            dataBinding.secondOnes.text = "0"
        }
    }
}
