package com.vallelia.ropeskipping.mui.editortarget

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.dalnolin.fitkit.datastore.DataStoreUtils
import com.vallelia.base.BaseActivity
import com.vallelia.base.BaseApp
import com.vallelia.ropeskipping.R
import com.vallelia.ropeskipping.event.DataRefreshEvent

/** Edits the daily skip target saved under "day_target_num"; saving refreshes the data pages. */
class TargetEditActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_target_edit)
        val edit = findViewById<EditText>(R.id.target_edit)!!
        val target = DataStoreUtils.readValue(this, "day_target_num", 0)
        if (target != 0) edit.setText(target.toString())
        findViewById<View>(R.id.target_save)!!.setOnClickListener {
            DataStoreUtils.saveValue(this, "day_target_num", edit.text.toString().toIntOrNull() ?: 0)
            ViewModelProvider(application as BaseApp, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
                .get(DataRefreshEvent::class.java).dispatch(1)
            finish()
        }
    }
}
