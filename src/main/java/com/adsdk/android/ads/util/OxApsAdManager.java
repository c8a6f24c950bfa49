/*
 * Singleton facade that forwards every call to the adapter's OxApsManager.INSTANCE inside a catch
 * of Throwable. Any failure in the adapter, Errors included, is logged and swallowed instead of
 * reaching the caller. Load methods then return silently, and the shouldLoad queries report false,
 * so a failure reads the same as a "no".
 */
package com.adsdk.android.ads.util;

import android.app.Activity;
import android.content.Context;

import com.adsdk.internal.AdLog;
import com.prilaren.amazon.adapter.OxApsManager;

public class OxApsAdManager {

    /**
     * Lazily set by getInstance with double-checked locking; volatile makes the published instance
     * visible to all threads.
     */
    private static volatile OxApsAdManager instance;

    /**
     * Private so getInstance is the only way to obtain the object.
     */
    private OxApsAdManager() {
    }

    public static OxApsAdManager getInstance() {
        if (instance == null) {
            synchronized (OxApsAdManager.class) {
                if (instance == null) {
                    instance = new OxApsAdManager();
                }
            }
        }
        return instance;
    }

    // =========================== SDK =========================

    public void initApsSdk(Activity activity) {
        // Throwable rather than Exception, so linkage errors raised by the adapter are also caught
        // and logged.
        try {
            OxApsManager.INSTANCE.initApsSdk(activity);
        } catch (Throwable e) {
            AdLog.error("Internal error in ApsAdManager:" + e);
        }
    }

    /**
     * On failure the debug flag change is logged and dropped.
     */
    public void enableApsDebug(boolean debug) {
        try {
            OxApsManager.INSTANCE.enableApsDebug(debug);
        } catch (Throwable e) {
            AdLog.error("Internal error in ApsAdManager:" + e);
        }
    }

    // =========================== Interstitial =========================

    public void loadApsInterstitialAd(Context context, ApsAdCallback callback) {
        try {
            // On failure this wrapper never invokes the callback, so a caller waiting on it gets
            // no result; the same holds for every load method below.
            OxApsManager.INSTANCE.loadApsInterstitialAd(context, callback);
        } catch (Throwable e) {
            AdLog.error("Internal error in ApsAdManager:" + e);
        }
    }

    public boolean shouldLoadApsInterstitial(Context context) {
        try {
            // The adapter's answer is returned as is; only a thrown failure falls through to
            // false.
            return OxApsManager.INSTANCE.shouldLoadApsInterstitial(context);
        } catch (Throwable e) {
            AdLog.error("Internal error in ApsAdManager:" + e);
        }
        return false;
    }

    // =========================== Rewarded =========================

    public void loadApsRewardAd(Context context, ApsAdCallback callback) {
        try {
            OxApsManager.INSTANCE.loadApsRewardAd(context, callback);
        } catch (Throwable e) {
            AdLog.error("Internal error in ApsAdManager:" + e);
        }
    }

    public boolean shouldLoadApsRewarded(Context context) {
        // Same false-on-failure fallback as shouldLoadApsInterstitial.
        try {
            return OxApsManager.INSTANCE.shouldLoadApsRewarded(context);
        } catch (Throwable e) {
            AdLog.error("Internal error in ApsAdManager:" + e);
        }
        return false;
    }

    // =========================== Banner =========================

    public void loadApsBannerAd(Context context, ApsAdCallback callback) {
        try {
            OxApsManager.INSTANCE.loadApsBannerAd(context, callback);
        } catch (Throwable e) {
            AdLog.error("Internal error in ApsAdManager:" + e);
        }
    }

    public boolean shouldLoadApsBanner(Context context) {
        try {
            // A false here may mean the adapter declined or that it threw.
            return OxApsManager.INSTANCE.shouldLoadApsBanner(context);
        } catch (Throwable e) {
            AdLog.error("Internal error in ApsAdManager:" + e);
        }
        return false;
    }

    // =========================== Mrec =========================

    public void loadApsMrecAd(Context context, ApsAdCallback callback) {
        try {
            OxApsManager.INSTANCE.loadApsMrecAd(context, callback);
        } catch (Throwable e) {
            AdLog.error("Internal error in ApsAdManager:" + e);
        }
    }

    public boolean shouldLoadApsMrec(Context context) {
        // Same fallback as the banner query: a thrown failure also reads as false.
        try {
            return OxApsManager.INSTANCE.shouldLoadApsMrec(context);
        } catch (Throwable e) {
            AdLog.error("Internal error in ApsAdManager:" + e);
        }
        return false;
    }

}
