package com.vallelia.ropeskipping.mui.main

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.dalnolin.fitkit.common.RecyclerBuilder
import com.vallelia.base.BaseDataBindingActivity
import com.vallelia.ropeskipping.BR
import com.vallelia.ropeskipping.R
import com.vallelia.ropeskipping.adapter.MainPagerAdapter
import com.vallelia.ropeskipping.event.PageChangeEvent
import com.vallelia.ropeskipping.mui.jumprope.SkippingActivity
import com.vallelia.ropeskipping.mui.main.maindata.calendar.CalendarDataFragment

/** The launcher: the main pager with the page fragments; obeys PageChangeEvent. */
class MainActivity : BaseDataBindingActivity() {
    private lateinit var pageEvent: PageChangeEvent

    override fun onBeforeBinding() {
        pageEvent = getAppViewModel(PageChangeEvent::class.java)
    }

    override fun getBindingConfig(): RecyclerBuilder = RecyclerBuilder().setLayout(R.layout.activity_main)
        .bindVariable(BR.adapter, MainPagerAdapter(this, mapOf<Int, Fragment>(
            DATA_PAGE to CalendarDataFragment(),
        )))

    override fun onBindingReady() {
        val pager = findViewById<ViewPager2>(R.id.main_pager)!!
        pageEvent.observe(this, Observer { page ->
            when (page) {
                1 -> startActivity(SkippingActivity.createIntent(this, 0))
                2 -> pager.currentItem = DATA_PAGE
            }
        })
    }

    companion object {
        const val DATA_PAGE = 0
    }
}
