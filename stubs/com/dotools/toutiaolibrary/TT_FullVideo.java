package com.dotools.toutiaolibrary;

import android.app.Activity;

import api.fullvideo.FullVideo_API_TT;

/**
 * Stand-in for the ad SDK's full-screen video ad (not served here): it loads no ad and answers
 * every load with an error through the listener; show does nothing.
 */
public class TT_FullVideo {
    public static final int NO_AD = -1;

    public void LoadTTFullVideo(Activity activity, String adId, int orientation, FullVideo_API_TT.TTFullVideoListener listener) {
        listener.onError(NO_AD, "no ad");
    }

    public void show(Activity activity) {
    }
}
