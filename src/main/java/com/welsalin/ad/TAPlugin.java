/*
 * Sends the ad SDK's tracking events to ThinkingAnalytics. initialize creates the shared analytics
 * instance and swaps the ad manager's event callback for a wrapper around the callback it already
 * held. It also stores the manager's ad value as a user property. The wrapper answers every
 * configuration getter from the previous callback, while onTrackEvent converts the Bundle to JSON
 * and sends it to analytics only.
 */
package com.welsalin.ad;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.OxAdjustTokens;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public class TAPlugin {
    /**
     * Null until initialize runs; while it is null, onTrackEvent drops events.
     */
    private static ThinkingAnalyticsSDK analytics;

    /**
     * Returns null for a null bundle. Each value is converted with JSONObject.wrap, and a key
     * whose put throws is left out.
     */
    private static JSONObject bundleToJson(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                // wrap returns null for values it cannot convert, and putting null removes the
                // key, so such entries are missing from the result.
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException ignored) {
            }
        }

        return json;
    }

    private static class AdEventCallbackWrapper implements AdEventCallback {
        private final AdEventCallback delegate;

        public AdEventCallbackWrapper(AdEventCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public double getAdLtvHigh() {
            return delegate.getAdLtvHigh();
        }

        @Override
        public double getAdLtvMedium() {
            return delegate.getAdLtvMedium();
        }

        @NonNull
        @Override
        public OxAdjustTokens getAdjustTokens() {
            return delegate.getAdjustTokens();
        }

        @Override
        public int getAllowedKeywordType() {
            return delegate.getAllowedKeywordType();
        }

        @Override
        public int getDayCountSinceInstall() {
            return delegate.getDayCountSinceInstall();
        }

        @Override
        public int getDaysOfNewUser() {
            return delegate.getDaysOfNewUser();
        }

        @Override
        public int getDepthUserLevel() {
            return delegate.getDepthUserLevel();
        }

        @Override
        public int getEventLevel() {
            return delegate.getEventLevel();
        }

        @Override
        public double[] getTopValuesConfig() {
            return delegate.getTopValuesConfig();
        }

        @Override
        public String getUacCampaign() {
            return delegate.getUacCampaign();
        }

        @Override
        public void onTrackEvent(@NonNull String eventName, @Nullable Bundle params) {
            // Events are not passed on to delegate, so the wrapped callback never receives them.
            if (analytics != null){
                analytics.track(eventName, bundleToJson(params));
            }
        }
    }

    public static void initialize(Context context, String appId){
        // 初始化 SDK
        analytics = ThinkingAnalyticsSDK.sharedInstance(context, appId);

        OxAdSdkManager oxAdSdkManager = OxAdSdkManager.getInstance();
        // The previous callback becomes the delegate, so calling initialize twice wraps the first
        // wrapper inside a second one.
        AdEventCallback oldCallback = oxAdSdkManager.getAdEventCallback();
        AdEventCallbackWrapper callbackWrapper = new AdEventCallbackWrapper(oldCallback);
        oxAdSdkManager.setAdEventCallback(callbackWrapper);

        // 设置广告LTV为用户属性
        try {
            // Any exception from reading the ad value or setting the property is swallowed, so
            // initialize still returns normally.
            JSONObject properties = new JSONObject();
            properties.put("lt_ad_value", oxAdSdkManager.getLtAdValue());
            analytics.user_set(properties);
        } catch (Exception ignored) {
        }

    }
}
