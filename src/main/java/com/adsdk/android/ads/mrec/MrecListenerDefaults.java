/*
 * Empty static fallbacks for the expand and collapse callbacks; each does nothing.
 */
package com.adsdk.android.ads.mrec;

public final class MrecListenerDefaults {

    public static void onAdExpanded(AdStateListener listener) {
    }

    public static void onAdCollapsed(AdStateListener listener) {
    }
}
