package com.vallelia.ropeskipping.mui.jumprope

import android.content.Context
import android.content.Intent
import com.vallelia.base.BaseActivity

/**
 * The skipping screen: quantity > 0 runs a SPEED challenge of that target, 0 runs free skipping.
 */
class SkippingActivity : BaseActivity() {

    companion object {
        fun createIntent(context: Context, quantity: Int): Intent =
            Intent(context, SkippingActivity::class.java).putExtra("quantity", quantity)
    }
}
