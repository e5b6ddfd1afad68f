package com.vallelia.ropeskipping.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class MainPagerAdapter(fragmentActivity: FragmentActivity,val fragments:Map<Int,Fragment>) :FragmentStateAdapter(fragmentActivity) {

    override fun createFragment(position: Int): Fragment =fragments[position]?: throw IllegalStateException("请确保fragments数据源和viewpager2的index匹配")

    override fun getItemCount(): Int = fragments.size
}
