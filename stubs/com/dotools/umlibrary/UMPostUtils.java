/*
 * Turns each call into one log line; errors log at error level with their stack trace.
 */
package com.dotools.umlibrary;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics SDK (not served here): every event is only written to the log.
 */
public final class UMPostUtils {
    private static final String TAG = "UMPostUtils";

    private UMPostUtils() {
    }

    public static void onEvent(Context context, String event) {
        Log.i(TAG, event);
    }

    public static void onEventMap(Context context, String event, Map<String, ?> params) {
        Log.i(TAG, event + " " + params);
    }

    public static void onReportError(Context context, Throwable error) {
        Log.e(TAG, "error", error);
    }

    public static void onActivityPause(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getSimpleName());
    }

    public static void onActivityResume(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getSimpleName());
    }
}
