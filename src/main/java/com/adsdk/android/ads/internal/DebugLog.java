package com.adsdk.android.ads.internal;

import android.util.Log;

/**
 * The SDK's log. Messages are written only while debug is on (OxAdSdkManager.enableDebug); errors
 * are always written.
 */
public class DebugLog {
    private static final String TAG = "OxAdSdk";
    private static volatile boolean debug;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void log(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }

    public static void debug(String message) {
        log(TAG, message);
    }

    public static void i(String message) {
        if (debug) {
            Log.i(TAG, message);
        }
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
