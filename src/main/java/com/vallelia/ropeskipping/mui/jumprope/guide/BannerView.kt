package com.vallelia.ropeskipping.mui.jumprope.guide

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/** The first-use guide's pager: one page per data item, made by the view factory; start shows the pages and turns one every 3 s. */
class BannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {
    private var viewFactory: ViewFactory? = null
    private var dataList: List<Int?> = emptyList()
    private val turn: Runnable = Runnable {
        currentItem = (currentItem + 1) % dataList.size
        postDelayed(turn, 3000)
    }

    fun setViewFactory(factory: ViewFactory) {
        viewFactory = factory
    }

    fun setDataList(list: List<Int?>) {
        dataList = list
    }

    fun start() {
        adapter = object : PagerAdapter() {
            override fun getCount() = dataList.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                viewFactory!!.create(dataList[position], position, container).also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        postDelayed(turn, 3000)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(turn)
        super.onDetachedFromWindow()
    }

    fun interface ViewFactory {
        fun create(data: Int?, position: Int, parent: ViewGroup): View
    }
}
