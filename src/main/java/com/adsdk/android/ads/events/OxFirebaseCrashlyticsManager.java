/*
 * Keeps an in-memory count per ad unit id and copies it into Crashlytics custom keys, along with
 * RAM and ROM readings and the Firebase id. Each count update rewrites all of these keys, so a
 * crash report carries the latest values. The counts live only in this process and start from zero
 * on each launch.
 */
package com.adsdk.android.ads.events;

import androidx.annotation.NonNull;

import com.adsdk.core.AdLog;
import com.adsdk.android.ads.util.AppUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public class OxFirebaseCrashlyticsManager {

    public static final String CUSTOM_KEY_FIREBASE_ID = "FirebaseId";
    public static final String CUSTOM_KEY_RAM = "RAM";
    public static final String CUSTOM_KEY_ROM = "ROM";

    /**
     * 上报次数
     */
    public final Map<String, Integer> adUnitAdsMap;

    public FirebaseCrashlytics crashlytics;
    public static OxFirebaseCrashlyticsManager instance;

    /**
     * FirebaseCrashlytics.getInstance() is called once, when the synchronized getInstance first
     * builds the singleton.
     */
    public OxFirebaseCrashlyticsManager() {
        adUnitAdsMap = new HashMap<>();
        crashlytics = FirebaseCrashlytics.getInstance();
    }

    public static synchronized OxFirebaseCrashlyticsManager getInstance() {
        if (instance == null) {
            instance = new OxFirebaseCrashlyticsManager();
        }
        return instance;
    }


    /**
     * The first call for an id stores 1, and each later call adds one. Example: three calls for
     * "u1" set the custom key u1 to 1, 2, then 3. An existing key with a null value starts over at
     * 1. The custom key name is the ad unit id itself.
     */
    public void setAdUnitAdsMap(@NonNull String adUnitId) {
        if (adUnitAdsMap.containsKey(adUnitId)) {
            Integer show = adUnitAdsMap.get(adUnitId);
            if (show != null) {
                show = show + 1;
                setCustomKeys(adUnitId, show);
                adUnitAdsMap.put(adUnitId, show);
                return;
            }
        }
        int show = 1;
        setCustomKeys(adUnitId, show);
        adUnitAdsMap.put(adUnitId, show);
    }

    /**
     * Failures, including those from getFirebaseId or AppUtils, are swallowed after a stack trace
     * is printed. Keys set before the failure stay set.
     */
    public final void setCustomKeys(String adUnitId, int show) {
        try {
            AdLog.d("setCrashlyticsCustomKey adUnitId : " + adUnitId + ", count : " + show);
            crashlytics.setCustomKey(adUnitId, show);
            crashlytics.setCustomKey(CUSTOM_KEY_RAM, AppUtils.getAppAvailableMemory());
            crashlytics.setCustomKey(CUSTOM_KEY_ROM, AppUtils.getDeviceAvailableMemory());
            AdLog.d("firebaseId : " + OxFirebaseEventTracker.getInstance().getFirebaseId());
            crashlytics.setCustomKey(CUSTOM_KEY_FIREBASE_ID, OxFirebaseEventTracker.getInstance().getFirebaseId());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
