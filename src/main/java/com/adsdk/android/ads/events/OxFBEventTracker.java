/*
 * A lazily created singleton that forwards events to OxFBPlugin with the SDK context.
 */
package com.adsdk.android.ads.events;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.core.AdLog;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.oxfbplugin.OxFBPlugin;

public class OxFBEventTracker {

    public static volatile OxFBEventTracker instance;

    public static OxFBEventTracker getInstance() {
        if (instance == null) {
            synchronized (OxFBEventTracker.class) {
                if (instance == null) {
                    instance = new OxFBEventTracker();
                }
            }
        }
        return instance;
    }

    public void trackEvent(@NonNull String eventName, @Nullable Bundle eventValue) {
        try {
            // The context is fetched on every call. Any Throwable from the plugin is logged and
            // dropped.
            OxFBPlugin.INSTANCE.trackEvent(OxAdSdkManager.getInstance().getContext(), eventName, eventValue);
        } catch (Throwable e) {
            AdLog.e("Internal error in OxFBPlugin, Error: " + e);
        }
    }
}
