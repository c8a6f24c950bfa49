/*
 * A lazily created singleton that wraps OxFirebasePlugin for impression logging, events, user
 * properties and the Firebase id, always passing the SDK context. trackEvent catches Throwable,
 * but the other methods catch only Exception, so an Error thrown by the plugin in those methods
 * reaches the caller.
 */
package com.adsdk.android.ads.events;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.adsdk.core.AdLog;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.util.KeywordsAndUserPropertiesManager;
import com.prilaren.firebase.plugin.OxFirebasePlugin;

public class OxFirebaseEventTracker {

    public static volatile OxFirebaseEventTracker instance;

    public static OxFirebaseEventTracker getInstance() {
        if (instance == null) {
            synchronized (OxFirebaseEventTracker.class) {
                if (instance == null) {
                    instance = new OxFirebaseEventTracker();
                }
            }
        }
        return instance;
    }


    public void logFirebaseAdImp(@Nullable Bundle eventValue) {
        try {
            OxFirebasePlugin.INSTANCE
                    .logFirebaseAdImp(OxAdSdkManager.getInstance().getContext(), eventValue);
        } catch (Exception e) {
            AdLog.e("Internal error in OxFirebaseEventTracker, error : " + e);
        }
    }

    /**
     * checkPropAdId runs first so user properties are updated before the event. Both calls share
     * one try, so if the check throws, the event is not sent.
     */
    public void logEventWithUserProperties(String eventName, Bundle eventValue) {
        try {
            KeywordsAndUserPropertiesManager.getInstance().checkPropAdId();
            trackEvent(eventName, eventValue);
        } catch (Exception e) {
            AdLog.e("Internal error in OxFirebaseEventTracker, error : " + e);
        }
    }

    /**
     * logEventWithUserProperties also routes through here. Any Throwable is logged.
     */
    public void trackEvent(String name, Bundle params) {
        try {
            OxFirebasePlugin.INSTANCE.trackEvent(OxAdSdkManager.getInstance().getContext(), name, params);
        } catch (Throwable e) {
            AdLog.e("Internal error in OxFirebaseEventTracker, error : " + e);
        }
    }

    /**
     * Returns "" on failure, never null from this path. OxFirebaseCrashlyticsManager stores this
     * value as a custom key.
     */
    public String getFirebaseId(){
        try {
           return OxFirebasePlugin.INSTANCE
                    .getFirebaseId(OxAdSdkManager.getInstance().getContext());
        } catch (Exception e) {
            AdLog.e("Internal error in OxFirebaseEventTracker, error : " + e);
        }
        return "";
    }

    public void setUserProperty(String key, String value) {
        try {
            OxFirebasePlugin.INSTANCE
                    .setUserProperty(OxAdSdkManager.getInstance().getContext(), key, value);
        } catch (Exception e) {
            AdLog.e("Internal error in OxFirebaseEventTracker, error : " + e);
        }
    }
}
