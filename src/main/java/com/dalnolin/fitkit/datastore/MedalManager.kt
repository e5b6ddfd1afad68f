package com.dalnolin.fitkit.datastore

import com.vallelia.ropeskipping.model.bean.MedalShow

/**
 * Medals earned and not yet shown, and whether their popup was shown already. No rule earns a
 * medal here; whoever awards one adds it to shownMedals.
 */
object MedalManager {
    val shownMedals: MutableList<MedalShow> = ArrayList()

    var isShownFlag: Boolean = false
}
