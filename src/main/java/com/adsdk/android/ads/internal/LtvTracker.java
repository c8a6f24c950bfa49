package com.adsdk.android.ads.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.adsdk.android.ads.OxAdSdkManager;

/**
 * The user's lifetime ad revenue in USD: kept across launches and grown by each impression's
 * revenue. Each change is handed on to KeywordsManager as the lt_ad_value user property.
 */
public class LtvTracker {
    private static final String PREFS = "PrilaRen_lifetime_ad_value";
    private static final String KEY = "lt_ad_value";

    private static double lifetimeAdValue = -1;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Reads the stored value on first use; 0 before any context is known.
     */
    public static synchronized double getLifetimeAdValue() {
        if (lifetimeAdValue < 0) {
            Context context = OxAdSdkManager.getInstance().getContext();
            if (context == null) {
                return 0;
            }
            lifetimeAdValue = Double.longBitsToDouble(prefs(context).getLong(KEY, Double.doubleToLongBits(0)));
        }
        return lifetimeAdValue;
    }

    public static synchronized void addAdValue(Context context, double revenueUsd) {
        if (context == null || revenueUsd <= 0) {
            return;
        }
        getLifetimeAdValue();
        lifetimeAdValue = Math.max(lifetimeAdValue, 0) + revenueUsd;
        prefs(context).edit().putLong(KEY, Double.doubleToLongBits(lifetimeAdValue)).apply();
        KeywordsManager.getInstance().setLtvUserProperty(context, String.valueOf(lifetimeAdValue));
    }
}
