package com.vallelia.ropeskipping.mui.jumprope

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.dalnolin.fitkit.model.SkippingType
import com.dalnolin.fitkit.skipping.SkippingController
import com.vallelia.base.BaseActivity
import com.vallelia.base.BaseApp
import com.vallelia.ropeskipping.R
import com.vallelia.ropeskipping.event.DataRefreshEvent
import com.vallelia.ropeskipping.model.AppRepository
import com.vallelia.ropeskipping.model.entity.SkippingRecord
import com.vallelia.ropeskipping.mui.jumprope.view.SkippingManageView
import com.vallelia.ropeskipping.mui.share.ShareActivity
import java.util.UUID

/**
 * The skipping screen: quantity > 0 runs a SPEED challenge of that target, 0 runs free skipping.
 * When the last group stops it saves the record, refreshes the data page and opens the result
 * (challenge) or share (free) screen; it releases the controller when it ends.
 */
class SkippingActivity : BaseActivity(), SkippingManageView.SkippingManageCallback {
    private lateinit var manageView: SkippingManageView
    private var quantity = 0
    private var duration = 0
    private val groupMap = HashMap<Int, Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        quantity = intent.getIntExtra("quantity", 0)
        manageView = SkippingManageView(this)
        setContentView(manageView)
        manageView.setCallback(this)
        manageView.setupMode(if (quantity > 0) SkippingType.SPEED.ordinal else SkippingType.FREE.ordinal, quantity)
    }

    override fun onExit() = finish()

    /** groupNum: groups still to go; skipCount: this group's count. */
    override fun onProgress(groupNum: Int, skipCount: Int, userStop: Boolean) {
        val controller = SkippingController.getInstance()
        groupMap[groupMap.size + 1] = skipCount
        duration += controller.getRemainingCount()
        if (groupNum > 0 && !userStop) {
            manageView.refreshGroupProgress()
            return
        }
        val count = groupMap.values.sum()
        val uuid = UUID.randomUUID().toString()
        val videoPath = controller.getVideoPath()
        AppRepository.getSkippingRecordDao().insert(
            SkippingRecord(uuid, controller.getSkippingType().name, quantity, count, duration.toLong(), System.currentTimeMillis(), videoPath)
        )
        ViewModelProvider(application as BaseApp, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
            .get(DataRefreshEvent::class.java).dispatch(1)
        if (quantity > 0) openChallengeCompleted(count, uuid, videoPath) else openShare(count, uuid, videoPath)
        finish()
    }

    override fun onError() {
        Toast.makeText(applicationContext, R.string.skipping_error, Toast.LENGTH_SHORT).show()
        finish()
    }

    private fun openChallengeCompleted(count: Int, uuid: String, videoPath: String) {
        startActivity(ChallengeCompletedActivity.createIntent(this, SkippingType.SPEED, quantity, groupMap, duration, count, uuid, videoPath))
    }

    private fun openShare(count: Int, uuid: String, videoPath: String) {
        startActivity(ShareActivity.createIntent(this, SkippingType.FREE.ordinal, false, duration, count, quantity, videoPath, uuid))
    }

    override fun onDestroy() {
        super.onDestroy()
        SkippingController.getInstance().release()
    }

    companion object {
        fun createIntent(context: Context, quantity: Int): Intent =
            Intent(context, SkippingActivity::class.java).putExtra("quantity", quantity)
    }
}
