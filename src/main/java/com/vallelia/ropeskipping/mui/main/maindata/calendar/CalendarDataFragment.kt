package com.vallelia.ropeskipping.mui.main.maindata.calendar

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.cardview.widget.CardView
import androidx.core.view.drawToBitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.dalnolin.fitkit.calendar.CalendarDate
import com.dalnolin.fitkit.common.RecyclerBuilder
import com.dalnolin.fitkit.constants.AppPermissions
import com.dalnolin.fitkit.datastore.DataStoreUtils
import com.dalnolin.fitkit.datastore.DateFormatter
import com.dalnolin.fitkit.datastore.DialogHelper
import com.dalnolin.fitkit.datastore.MediaFiles
import com.dalnolin.fitkit.datastore.ShareHelper
import com.dalnolin.fitkit.permission.PermissionHelper
import com.dalnolin.fitkit.permission.PermissionRationale
import com.dotools.umlibrary.UMPostUtils
import com.haibin.calendarview.CalendarView
import com.vallelia.base.BaseDataBindingFragment
import com.vallelia.base.result.VMState
import com.vallelia.ropeskipping.BR
import com.vallelia.ropeskipping.R
import com.vallelia.ropeskipping.event.DataRefreshEvent
import com.vallelia.ropeskipping.event.PageChangeEvent
import com.vallelia.ropeskipping.model.bean.DataCalendarShow
import com.vallelia.ropeskipping.model.request.DataCalendarRequester
import com.vallelia.ropeskipping.mui.editortarget.TargetEditActivity
import com.tools.permissions.library.DOPermissions

/**
 * Calendar page showing monthly skip totals and today's progress against the stored daily target,
 * with sharing of the calendar card as an image.
 */
class CalendarDataFragment : BaseDataBindingFragment(), DOPermissions.DOPermissionsCallbacks {

    private lateinit var mDataRefreshEvent: DataRefreshEvent
    private lateinit var mPageEvent: PageChangeEvent
    private lateinit var viewModel: DataCalendarStatesViewModel
    private lateinit var dataCalendarRequester: DataCalendarRequester

    /** Year and month (and day) at the time the fragment was created. */
    private val currentDate = DateFormatter.toDateParts(System.currentTimeMillis())
    /**
     * Each month change reloads that month's range and updates viewModel.year and viewModel.month.
     */
    private val dateSelectListener = CalendarView.OnMonthChangeListener { year, month -> loadMonthData(year, month) }

    inner class ClickHandler {
        fun onSkipClick(v: View) {
            UMPostUtils.onEvent(appContext, "to_skip_rope")
            mPageEvent.dispatch(1)
        }

        fun onSaveClick(v: View) {
            v.isEnabled = false
            viewModel.saveTrigger.value = true
            v.isEnabled = true
        }

        fun onExportClick(v: View) {
            v.isEnabled = false
            viewModel.shareTrigger.value = true
            v.isEnabled = true
        }

        fun onEditClick(v: View) {
            UMPostUtils.onEvent(appContext, "edit_the_target")
            startActivity(Intent(requireContext(), TargetEditActivity::class.java))
        }

        fun onShareCalendarClick(v: View) {
            UMPostUtils.onEvent(appContext, "share_a_calendar")
            v.isEnabled = false
            // Shares at once when DOPermissions hasPermissions accepts STORAGE; otherwise the
            // rationale is shown first.
            if (DOPermissions.getInstance().hasPermissions(appContext, *AppPermissions.STORAGE)) {
                shareCalendar()
            } else {
                requestStoragePermission()
            }
            v.isEnabled = true
        }
    }

    override fun getBindingConfig(): RecyclerBuilder {
        return RecyclerBuilder()
            .setLayout(R.layout.fragment_calendar_data)
            .bindVariable(BR.vm, viewModel)
            .bindVariable(BR.selectListener, dateSelectListener)
            .bindVariable(BR.clickProxy, ClickHandler())
    }

    override fun initViews() = Unit

    override fun setupData() {
        mDataRefreshEvent = getAppViewModel(DataRefreshEvent::class.java)
        mPageEvent = getAppViewModel(PageChangeEvent::class.java)
        viewModel = getFragmentViewModel(DataCalendarStatesViewModel::class.java)
        dataCalendarRequester = getFragmentViewModel(DataCalendarRequester::class.java)
    }

    override fun loadData() {
        mDataRefreshEvent.observe(this, Observer { refreshEvent -> scheduleDataRefresh() })
        dataCalendarRequester.calendarData.observe(viewLifecycleOwner, Observer { calendarData -> applyCalendarBean(calendarData!!) })
        dataCalendarRequester.todayTargetData.observe(viewLifecycleOwner, Observer { targetData -> applySkipCount(targetData!!) })

        // Same order as scheduleDataRefresh: the target is loaded first because requestTodayData
        // depends on it.
        bindTarget()
        requestTodayData()

        // Loads the current month on first show; later month changes go through
        // dateSelectListener.
        val dateParts = DateFormatter.toDateParts(System.currentTimeMillis())
        loadMonthData(dateParts[0], dateParts[1])
    }

    private fun scheduleDataRefresh() {
        postDelayed({
            // bindTarget must run before requestTodayData, which reads viewModel.dayTarget to
            // decide whether to request anything.
            bindTarget()
            requestTodayData()
            val dateParts = DateFormatter.toDateParts(System.currentTimeMillis())
            loadMonthData(dateParts[0], dateParts[1])
        }, 300L)
    }

    private fun loadMonthData(year: Int, month: Int) {
        viewModel.year = year
        viewModel.month = month
        val start = DateFormatter.monthStart(year, month)
        val end = DateFormatter.monthEnd(year, month)
        viewModel.monthLabel.set(DateFormatter.formatMonth(start.time))

        // Compared with the date captured when the fragment was created, not the current time.
        if (currentDate[0] == year && currentDate[1] == month) {
            viewModel.targetVisible.set(true)
        } else {
            viewModel.targetVisible.set(false)
        }
        dataCalendarRequester.requestCalendarData(start, end)
    }

    private fun requestTodayData() {
        // A target of 0 means no target is set, so today's data is not requested.
        if (viewModel.dayTarget != 0) {
            val dateParts = DateFormatter.toDateParts(System.currentTimeMillis())
            val start = DateFormatter.dayStart(dateParts[0], dateParts[1], dateParts[2])
            val end = DateFormatter.dayEnd(dateParts[0], dateParts[1], dateParts[2])
            dataCalendarRequester.requestToDayTargetData(start, end)
        }
    }

    private fun applyCalendarBean(bean: DataCalendarShow) {
        val total = bean.skippingCount
        viewModel.skippingCount = total
        val summary = if (ShareHelper.isChinese()) "本月累计跳绳:${total}个" else "Total this month:${total}"
        viewModel.summaryText.set(summary)
        viewModel.calendarDateMap.set(bean.calendarDateMap)
    }

    private fun bindTarget() {
        viewModel.dayTarget = DataStoreUtils.readValue(appContext, "day_target_num", 0)
        viewModel.targetText.set(viewModel.dayTarget.toString())
    }

    private fun applySkipCount(count: Int) {
        // This guard also keeps the division below from using a zero target.
        if (viewModel.dayTarget == 0) return
        // Not clamped: 150 skips against a target of 200 gives 75, and 300 against 200 gives 150.
        val ratio = count.toFloat() / viewModel.dayTarget
        viewModel.progress.set(ratio * 100)
    }

    private fun shareCalendar() {
        MediaFiles.ensureDirectory(MediaFiles.getImageDir())
        // Fixed file name, so every share uses the same path.
        val absolutePath = MediaFiles.getImageDir() + "share.jpg"
        // Stays true until saveCalendarImage runs.
        viewModel.shareEnabled.set(true)
        val shareView = getBinding()!!.root.findViewById<CardView>(R.id.cardviewCalendar)
        // The capture waits 350 ms so the binding can apply shareEnabled to the card before
        // drawToBitmap runs.
        Handler(Looper.myLooper()!!).postDelayed({ saveCalendarImage(absolutePath, shareView) }, 350)
    }

    private fun saveCalendarImage(absolutePath: String, shareView: CardView?) {
        // Falls back to 0 when no month data has arrived yet.
        val total = dataCalendarRequester.calendarData.value?.skippingCount ?: 0
        val target = DataStoreUtils.readValue(appContext, "day_target_num", 0)
        DialogHelper.showTrainShareDialog(hostActivity, absolutePath, total, target, shareView!!.drawToBitmap())
        // Reset only after the bitmap is taken, so the captured image still shows the share state.
        viewModel.shareEnabled.set(false)
    }

    /**
     * Dismisses the rationale helper and starts the share.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        PermissionHelper.getInstance().dismiss()
        shareCalendar()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        PermissionHelper.getInstance().dismiss()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to DOPermissions after the default handling.
        DOPermissions.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    private fun requestStoragePermission() {
        PermissionHelper.getInstance().showRationale(hostActivity, getString(R.string.permission_mgs_share), object : PermissionRationale.OnConfirmListener {
            override fun onConfirm() {
                // Request code 120 comes back through onRequestPermissionsResult.
                DOPermissions.getInstance().requestPermissions(this@CalendarDataFragment, getString(R.string.permission_mgs_share), 120, *AppPermissions.STORAGE)
            }
        })
    }

    /**
     * Holds the screen state; year and month record the last month passed to loadMonthData.
     */
    class DataCalendarStatesViewModel : ViewModel() {
        val monthLabel = VMState("")
        val targetText = VMState("")
        val summaryText = VMState("")
        var progress = VMState(0f)
        val saveTrigger = MutableLiveData<Boolean>()
        val shareTrigger = MutableLiveData<Boolean>()
        val shareEnabled = VMState(false)
        val targetVisible = VMState(true)
        val calendarDateMap = VMState(HashMap<String, CalendarDate>())

        var year = 0
        var month = 0
        var skippingCount = 0
        var dayTarget = 0
    }
}
