/*
 * Shared fallbacks for SdkController: a fixed version string, plus empty setters for extra
 * parameters, game level and user id. The AdMob provider forwards to all four of these, while the
 * MAX provider uses only the version.
 */
package com.adsdk.android.ads.api;

import android.content.Context;

@SuppressWarnings("all")
public final class SdkDefaults {
    /**
     * Ignores the controller and returns the same constant whichever backend asks.
     */
    public static String getSdkVersion(SdkController sdkController) {
        return "PRILAREN-Game-Android V1.0.1";
    }

    public static void setExtraParameter(SdkController instance, Context context, String key, String value) {
    }

    public static void setGameLevel(SdkController instance, Context context, int level) {
    }

    public static void setUserId(SdkController instance, Context context, String userId) {
    }
}
