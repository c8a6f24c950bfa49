/*
 * A lazily created singleton that sends MAX and AdMob impression revenue to OxDiscoveryPlugin and
 * event values to DiscoveryEventHelper. It reads the context from OxAdSdkManager at the time of
 * each call. Each call catches Throwable and logs it, so a failure never reaches the caller.
 */
package com.adsdk.android.ads.events;

import android.os.Bundle;

import com.adsdk.core.AdLog;
import com.adsdk.core.DiscoveryEventHelper;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.oxdiscoveryplugin.OxDiscoveryPlugin;

import org.jetbrains.annotations.Nullable;

public class OxDiscoveryEventTracker {

    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    public static volatile OxDiscoveryEventTracker instance;

    public static OxDiscoveryEventTracker getInstance() {
        if (instance == null) {
            synchronized (OxDiscoveryEventTracker.class) {
                if (instance == null) {
                    instance = new OxDiscoveryEventTracker();
                }
            }
        }
        return instance;
    }


    public void logMaxImpressionRevenue(@Nullable Bundle eventValue) {
        try {
            OxDiscoveryPlugin.INSTANCE
                    .logMaxImpressionRevenue(OxAdSdkManager.getInstance().getContext(), eventValue);
        } catch (Throwable e) {
            AdLog.e("Internal error in OxDiscoveryPlugin：" + e);
        }
    }

    public void logAdmobImpressionRevenue(@Nullable Bundle eventValue) {
        try {
            OxDiscoveryPlugin.INSTANCE
                    .logAdmobImpressionRevenue(OxAdSdkManager.getInstance().getContext(), eventValue);
        } catch (Throwable e) {
            AdLog.e("Internal error in OxDiscoveryPlugin：" + e);
        }
    }

    /**
     * Unlike the revenue methods, this one goes to DiscoveryEventHelper, not the plugin, and logs
     * the event name first.
     */
    public void handlerEventValue(String eventName,Bundle event){
        try {
            AdLog.d("onEventTracked eventName = " + eventName);
            DiscoveryEventHelper.handleEventValue(eventName, event);
        }catch (Throwable throwable){
            AdLog.e("Internal error in OxDiscoveryPlugin：" + throwable);
        }
    }
}
