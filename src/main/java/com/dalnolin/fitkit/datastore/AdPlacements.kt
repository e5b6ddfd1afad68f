/*
 * Reports whether the "interaction", "end_interaction" and "splash" ad placements are switched on,
 * and gets the splash channels, by passing a fixed key to the shared SwitchModel instance.
 */
package com.dalnolin.fitkit.datastore

import android.content.Context
import com.dalnolin.fitkit.switchmodel.AdChannel
import com.dalnolin.fitkit.switchmodel.SwitchModel

object AdPlacements {
    fun isInteractionEnabled(context: Context): Boolean {
        return SwitchModel.getInstance().isSwitchOpen(context, "interaction")
    }

    fun isEndInteractionEnabled(context: Context): Boolean {
        return SwitchModel.getInstance().isSwitchOpen(context, "end_interaction")
    }

    fun isSplashEnabled(context: Context): Boolean {
        return SwitchModel.getInstance().isSwitchOpen(context, "splash")
    }

    /**
     * The result may be null and is passed on unchanged.
     */
    fun getSplashItems(context: Context): Array<AdChannel>? =
        SwitchModel.getInstance().getAdChannels(
            context,
            "splash"
        )
}
