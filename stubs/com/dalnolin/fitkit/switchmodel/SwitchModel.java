package com.dalnolin.fitkit.switchmodel;

import android.content.Context;

/**
 * Stand-in for the ad switch service (remote switches per ad placement). It opens no switch and
 * offers no ad channel, so every ad placement reads as "no ad".
 */
public class SwitchModel {
    private static final SwitchModel INSTANCE = new SwitchModel();

    public static SwitchModel getInstance() {
        return INSTANCE;
    }

    public boolean isSwitchOpen(Context context, String key) {
        return false;
    }

    public AdChannel[] getAdChannels(Context context, String key) {
        return null;
    }
}
