package com.vallelia.ropeskipping.mui.jumprope

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnolin.fitkit.common.RecyclerBuilder
import com.dalnolin.fitkit.datastore.DialogHelper
import com.dalnolin.fitkit.datastore.MediaFiles
import com.dalnolin.fitkit.datastore.MedalManager
import com.dalnolin.fitkit.model.SkippingType
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallelia.base.BaseDataBindingActivity
import com.vallelia.ropeskipping.R
import com.vallelia.ropeskipping.adapter.ChallengesSuccessAdapter
import com.vallelia.ropeskipping.event.DataRefreshEvent
import com.vallelia.ropeskipping.model.bean.MedalShow
import com.vallelia.ropeskipping.mui.medal.MedalShowDialogFragment
import com.vallelia.ropeskipping.mui.medal.MyMedalActivity
import com.vallelia.ropeskipping.mui.share.ShareActivity

/**
 * Result screen for a finished challenge. It compares each group's count with the target quantity,
 * shows success or failure, and may pop up pending medals.
 */
class ChallengeCompletedActivity : BaseDataBindingActivity() {
    private var quantity: Int = 0
    private var skippingType: Int = SkippingType.SPEED.ordinal
    private var duration: Int = 0
    private var skippingNum: Int = 0
    private var groupMap: HashMap<Int, Int>? = null
    private var filePath: String? = null
    private var uuid: String? = null

    companion object {
        /**
         * groupMap is optional. When it is null, no "groupMapJson" extra is written, and the
         * screen treats the challenge as failed.
         */
        fun createIntent(
            context: Context,
            skippingType: SkippingType,
            quantity: Int,
            groupMap: HashMap<Int, Int>?,
            duration: Int,
            skippingNum: Int,
            uuidStr: String,
            filePath: String
        ): Intent {
            val intent = Intent(context, ChallengeCompletedActivity::class.java)
            if (groupMap != null) {
                // The map travels as a JSON string and is parsed back at onBindingReady with
                // HashMapTypeToken so keys and values come back as Int.
                intent.putExtra("groupMapJson", Gson().toJson(groupMap))//传递Map集合
            }
            intent.putExtra("skippingType", skippingType.ordinal)
            intent.putExtra("quantity", quantity)
            intent.putExtra("duration", duration)
            intent.putExtra("skippingNum", skippingNum)
            intent.putExtra("uuid", uuidStr)
            intent.putExtra("filePath", filePath)
            return intent
        }
    }

    override fun getBindingConfig(): RecyclerBuilder {
        return RecyclerBuilder().setLayout(R.layout.activity_challenge_completed)
    }

    private lateinit var mDataRefreshEvent: DataRefreshEvent

    override fun onBeforeBinding() {
        mDataRefreshEvent = getAppViewModel(DataRefreshEvent::class.java)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindingReady() {
        val tvShare = findViewById<TextView>(R.id.tv_challenge_completed_share)!! //分享按钮
        val tvFinish =
            findViewById<TextView>(R.id.tv_challenge_completed_finish)!! //结束按钮
        val tvQuantity =
            findViewById<TextView>(R.id.tv_challenge_completed_quantity)!! //达成数量
        val tvMark =
            findViewById<ImageView>(R.id.iv_challenge_completed_mark)!! //图标
        val completedDesp =
            findViewById<TextView>(R.id.tv_challenge_completed_desp)!! //内容描述
        val route =
            findViewById<TextView>(R.id.tv_challenge_completed_route)!! //标题
        val rvSuccess =
            findViewById<RecyclerView>(R.id.rv_challenge_success_list)!! //recyclerView
        // A missing extra gives quantity 0. Then every group value passes the >= check below, so
        // any non-empty map counts as success.
        quantity = intent.getIntExtra("quantity", 0) //挑战数量
        skippingType = intent.getIntExtra(
            "skippingType",
            SkippingType.SPEED.ordinal
        ) //跳绳类型
        duration = intent.getIntExtra("duration", 0) //时长
        skippingNum = intent.getIntExtra("skippingNum", 0) //跳绳数量
        uuid = intent.getStringExtra("uuid") //uuid
        filePath = intent.getStringExtra("filePath") //文件路径
        val groupMapJson = intent.getStringExtra("groupMapJson")
        var isChallengeSuccess = false
        val groupList = ArrayList<Boolean>()
        // Bad JSON is only logged. groupMap stays null and the screen falls through to the failure
        // path.
        try {
            if (groupMapJson != null) {
                groupMap = Gson().fromJson(
                    groupMapJson,
                    HashMapTypeToken().type
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var groupIsSuccessCount = 0
        // A null or empty map leaves isChallengeSuccess false and groupIsSuccessCount 0. That zero
        // keeps the groupMap!! in the partial-success text from running.
        if (groupMap != null && groupMap!!.isNotEmpty()) {
            if (groupMap != null) {
                for (mutableEntry in groupMap!!) {
                    // A group reaching the target exactly counts as a success. For example, with
                    // quantity 100 and values {1=120, 2=90}, one of two groups passes, so the text
                    // reports 1 group remaining.
                    val isSuccess = mutableEntry.value >= quantity
                    if (isSuccess) {
                        groupIsSuccessCount++
                    }
                    groupList.add(isSuccess)
                }
            }
            //成功组数是否等于总组数,即挑战是否全部成功
            isChallengeSuccess = groupIsSuccessCount == groupMap!!.size
            // The per-group grid appears only for two or more groups. A single group shows just
            // the quantity, like the no-map case.
            if (groupMap!!.size > 1) {
                tvQuantity.text =
                    (getString(R.string.challenge_completed_quantity_part1)
                            + groupMap!!.size + getString(R.string.challenge_completed_quantity_part2)
                            + "," + quantity + getString(R.string.challenge_completed_quantity_part3))
                // Six group markers per row.
                rvSuccess.layoutManager = GridLayoutManager(this, 6)
                val mAdapter = ChallengesSuccessAdapter()
                rvSuccess.adapter = mAdapter
                groupList.sort()
                mAdapter.setItems(groupList)
            } else {
                tvQuantity.text = quantity.toString() + getString(R.string.challenge_completed_quantity_part3)
            }
        } else {
            tvQuantity.text = quantity.toString() + getString(R.string.challenge_completed_quantity_part3)
        }
        if (isChallengeSuccess) {
            route.text = getString(R.string.challenge_completed_route_success)
            tvMark.setImageResource(R.mipmap.challenge_completed_success_mark)
            completedDesp.text = getString(R.string.challenge_completed_success_title)
            tvFinish.text = getString(R.string.challenge_completed_next)
            val map = HashMap<String, String>()
            // With no map, the safe call yields the string "null" as the "num" value, not a
            // number.
            map["num"] = groupMap?.size.toString()
            UMPostUtils.onEventMap(applicationContext, "dstzcgs", map)
        } else {
            if (groupIsSuccessCount > 0) {
                completedDesp.text = getString(
                    R.string.challenge_completed_part_success_title,
                    (groupMap!!.size - groupIsSuccessCount).toString()
                )
            } else {
                completedDesp.text = getString(R.string.challenge_completed_again)
            }
            route.text = getString(R.string.challenge_completed_route_fail)
            tvMark.setImageResource(R.mipmap.challenge_completed_fail_mark)
            tvFinish.text = getString(R.string.challenge_completed_finish)
            val map = HashMap<String, String>()
            map["num"] = groupMap?.size.toString()
            UMPostUtils.onEventMap(applicationContext, "dstzsbs", map)
        }
        // The !! on filePath and uuid relies on the intent coming from createIntent, which always
        // puts both as non-null Strings.
        tvShare.setOnClickListener { view ->
            startActivity(
                ShareActivity.createIntent(
                    this,
                    skippingType,
                    false,
                    duration,
                    skippingNum,
                    quantity,
                    filePath!!,
                    uuid!!
                )
            )
            // Closing after launching Share keeps Back from returning to this result.
            finish()
        }
        tvFinish.setOnClickListener { view ->
            if (isChallengeSuccess) {
                val map = HashMap<String, String>()
                map["num"] = groupMap?.size.toString()
                UMPostUtils.onEventMap(applicationContext, "tzsjdjs", map)
                finish()
            } else {
                val map = HashMap<String, String>()
                map["num"] = groupMap?.size.toString()
                UMPostUtils.onEventMap(applicationContext, "zctzdjs", map)
                startActivity(SkippingActivity.createIntent(this, quantity))
                finish()
            }

        }
        //展示奖牌
        if (!MedalManager.isShownFlag) {
            val medals = MedalManager.shownMedals
            if (medals.isNotEmpty()) {
                MedalManager.isShownFlag = true
                val showMap = HashMap<String, String>()
                showMap["type"] = "challenge"
                UMPostUtils.onEventMap(applicationContext, "get_medal_displays_show_p", showMap)
                // The image directory is created before its path is handed to the share callback.
                MediaFiles.ensureDirectory(MediaFiles.getImageDir())
                val shareImagePath = MediaFiles.getImageDir() + "share_medal.jpg"
                val fragment = MedalShowDialogFragment()
                fragment.showNow(supportFragmentManager, "ChallengeMedalShowDialogFragment")
                fragment.setMedals(medals)
                fragment.setOnShowMedalListener(object : MedalShowDialogFragment.OnShowMedalListener {
                    override fun onGet() {
                        val map = HashMap<String, String>()
                        map["type"] = "challenge"
                        UMPostUtils.onEventMap(applicationContext, "view_my_medals_click_p", map)
                        startActivity(Intent(this@ChallengeCompletedActivity, MyMedalActivity::class.java))
                    }

                    override fun onShare(medalShow: MedalShow) {
                        val map = HashMap<String, String>()
                        map["type"] = "challenge"
                        UMPostUtils.onEventMap(applicationContext, "show_off_click_p", map)
                        DialogHelper.shareMedal(this@ChallengeCompletedActivity, shareImagePath, medalShow)
                    }

                    override fun onCancel() {}
                })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The refresh is dispatched only when medals were pending, whether or not the dialog was
        // shown here.
        if (MedalManager.shownMedals.isNotEmpty()) {
            mDataRefreshEvent.dispatch(3)
        }
    }

    class HashMapTypeToken : TypeToken<HashMap<Int, Int>>()
}
