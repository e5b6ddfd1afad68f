package com.vallelia.ropeskipping.mui.medal

import android.os.Bundle
import android.widget.TextView
import com.dalnolin.fitkit.datastore.MedalManager
import com.vallelia.base.BaseActivity
import com.vallelia.ropeskipping.R

/** My medals: the names of the medals earned. */
class MyMedalActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_medal)
        findViewById<TextView>(R.id.my_medal_list)!!.text =
            MedalManager.shownMedals.joinToString("\n") { it.name }
    }
}
