package com.vallelia.ropeskipping.databinding

import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.vallelia.ropeskipping.BR
import com.vallelia.ropeskipping.R

/** Binding of layout activity_main: variable adapter -> the main pager's adapter. */
class ActivityMainBinding(root: View) : ViewDataBinding(root) {
    @JvmField
    val mainPager: ViewPager2 = root.findViewById(R.id.main_pager)!!

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != BR.adapter) return false
        mainPager.adapter = value as RecyclerView.Adapter<*>?
        return true
    }
}
