/*
 * Builds AppLovin targeting keywords from attribution, the daily user level, the deep-user flag,
 * new-user status and ad LTV, and sets Firebase user properties. A single instance caches channel,
 * campaign, level and flag, persisting them as one JSON string in SharedPreferences; init restores
 * them from it. updateKeywords refreshes attribution, resets the level on a new day, then pushes
 * the keyword list. Which keywords are sent is controlled by a bitmask from AdEventCallback.
 */
package com.adsdk.android.ads.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据归因和用户状态设置 AppLovin 关键词，并设置 Firebase 用户属性
 */
public class KeywordsManager {
    private boolean initialized;
    /**
     * Null until restored or first refreshed; after refreshAttribution both hold a non-empty
     * value, "unknown" when there is no source.
     */
    private String channel = null, campaign = null;
    private boolean deepUser = false;
    private int dailyLevel = 0;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile KeywordsManager instance;

    private KeywordsManager() {
    }

    public static KeywordsManager getInstance() {
        if (instance == null) {
            synchronized (KeywordsManager.class) {
                if (instance == null) {
                    instance = new KeywordsManager();
                }
            }
        }

        return instance;
    }

    private boolean isNewUser() {
        AdEventCallback callback = OxAdSdkManager.getInstance().getAdEventCallback();
        if (callback == null) {
            return false;
        }

        // A negative day count means it is unknown, which counts as not new. Otherwise, for
        // example, 3 days with a 7-day new-user window is new, and 7 still is.
        int daysOfInstalled = callback.getDayCountSinceInstall();
        if (daysOfInstalled < 0) {
            return false;
        }

        return daysOfInstalled <= callback.getDaysOfNewUser();
    }

    private void persistKeywords() {
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            // Android's JSONObject.put drops a key when its value is null, so a null channel or
            // campaign is simply missing; restore then leaves the field unchanged.
            jsonObject.put("channel", channel);
            jsonObject.put("campaign", campaign);
            jsonObject.put("daily_level", dailyLevel);
            jsonObject.put("deep_user", deepUser);

            String json = jsonObject.toString();
            context.getSharedPreferences("PrilaRen_keywords_and_user_properties", Context.MODE_PRIVATE)
                    .edit().putString("keywords_json", json).apply();
            DebugLog.debug("Applovin Keywords Changing:" + json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void refreshAttribution() {
        AdEventCallback callback = OxAdSdkManager.getInstance().getAdEventCallback();

        //googleUAC优先
        String newChannel = null;
        // A Google UAC campaign wins unless it is empty or the "default_campaign" placeholder;
        // then the channel is simply "google".
        String newCampaign = callback != null ? callback.getUacCampaign() : null;
        if (!TextUtils.isEmpty(newCampaign) && !TextUtils.equals(newCampaign, "default_campaign")) {
            newChannel = "google";
        } else {
            //Adjust其次
            if (Adjust.getDefaultInstance().getAttribution() != null) {
                newChannel = Adjust.getDefaultInstance().getAttribution().network;
                newCampaign = Adjust.getDefaultInstance().getAttribution().campaign;
            } else {
                // With no Adjust attribution yet, both values end up as "unknown".
                newCampaign = null;
            }
        }

        // Comparing the normalised values means the first refresh after a fresh install always
        // persists, since null differs from "unknown".
        if (!TextUtils.equals(orUnknown(newChannel), channel)
                || !TextUtils.equals(orUnknown(newCampaign), campaign)) {
            channel = orUnknown(newChannel);
            campaign = orUnknown(newCampaign);
            persistKeywords();
        }
    }

    @NonNull
    private String orUnknown(String s) {
        return TextUtils.isEmpty(s) ? "unknown" : s;
    }

    @Nullable
    private String sanitize(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return raw;
        }

        // Keeps ASCII letters and digits and turns every other character into an underscore,
        // keeping the length; for example "UAC-Test 1" becomes "UAC_Test_1". Empty or null input
        // is returned as it is.
        char[] chars = new char[raw.length()];
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);

            if (c >= 'a' && c <= 'z') {
                chars[i] = c;
            } else if (c >= 'A' && c <= 'Z') {
                chars[i] = c;
            } else if (c >= '0' && c <= '9') {
                chars[i] = c;
            } else {
                chars[i] = '_';
            }
        }

        return new String(chars);
    }

    public void init(@NonNull Context context) {
        // Only the first call restores saved state; later calls are ignored even with a different
        // context.
        if (initialized) {
            return;
        }

        restore(context.getSharedPreferences("PrilaRen_keywords_and_user_properties", Context.MODE_PRIVATE));
        initialized = true;
    }

    public void updateKeywords() {
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) return;

        // Keywords are only applied when getMediationPlatform returns 0.
        if (OxAdSdkManager.getInstance().getMediationPlatform(context) != 0) {
            return;
        }

        // Attribution and the daily reset must run first, so the keywords reflect the current
        // channel and the current day's level.
        refreshAttribution();
        boolean dayChanged = resetDailyIfNewDay(context);
        applyKeywords(context, dayChanged);
    }

    @Nullable
    public String getCampaignKeyword() {
        return sanitize(campaign);
    }

    @Nullable
    public String getChannelKeyword() {
        return sanitize(channel);
    }

    private void restore(SharedPreferences prefs) {
        String json = prefs.getString("keywords_json", null);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        DebugLog.debug("Applovin Keywords Initialize:" + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("channel")) {
                channel = jsonObject.getString("channel");
            }
            if (jsonObject.has("campaign")) {
                campaign = jsonObject.getString("campaign");
            }
            if (jsonObject.has("daily_level")) {
                dailyLevel = jsonObject.getInt("daily_level");
            }
            if (jsonObject.has("deep_user")) {
                deepUser = jsonObject.getBoolean("deep_user");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean resetDailyIfNewDay(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PrilaRen_keywords_and_user_properties", Context.MODE_PRIVATE);

        long lastTs = prefs.getLong("last_load_timestamp", 0);
        // Whole UTC days since the epoch; for example 172,800,000 ms is day 2. A new day zeroes
        // the level and reports true once.
        long today = System.currentTimeMillis() / 1000 / 60 / 60 / 24;
        if (lastTs == today) {
            return false;
        }

        setDailyLevel(0);
        prefs.edit().putLong("last_load_timestamp", today).apply();
        return true;
    }

    public void setDailyLevel(int level) {
        // Persists only on a real change, which avoids rewriting the preferences on every call.
        if (level == dailyLevel) {
            return;
        }

        dailyLevel = level;
        persistKeywords();
    }

    public void setDeepUser(boolean deep) {
        if (deepUser == deep) {
            return;
        }

        deepUser = deep;
        persistKeywords();
    }


    public void setLtvUserProperty(Context context, @NonNull String ltv) {
        FirebaseAnalytics.getInstance(context).setUserProperty("lt_ad_value", ltv);
        DebugLog.debug("Setting Analytics User Property:lt_ad_value," + ltv);
    }

    private void applyKeywords(Context context, boolean dayChanged) {
        AdEventCallback callback = OxAdSdkManager.getInstance().getAdEventCallback();
        if (callback == null) {
            return;
        }

        // A mask of 0 turns keywords off completely, and the previous keywords are left in
        // AppLovin untouched.
        if (callback.getAllowedKeywordType() == 0) {
            return;
        }

        List<String> kws = new ArrayList<>();

        //渠道
        if (!TextUtils.isEmpty(channel) && isKeywordTypeAllowed(1)) {
            kws.add("channel:" + getChannelKeyword());
        }

        //广告系列
        if (!TextUtils.isEmpty(campaign) && isKeywordTypeAllowed(2)) {
            kws.add("campaign:" + getCampaignKeyword());
        }

        //用户等级
        if (isKeywordTypeAllowed(4)) {
            String group;
            switch (dailyLevel) {
                case 0:
                    // A level of 0 right after the daily reset is reported as Medium; later in the
                    // same day it becomes Low.
                    if (dayChanged) {
                        //当天首次加载
                        group = "Medium";
                    } else {
                        group = "Low";
                    }
                    break;
                case 1:
                    group = "Medium";
                    break;
                case 2:
                    group = "High";
                    break;
                default:
                    group = "unknown";
                    break;
            }

            kws.add("UserGroup:" + group);
        }

        //深度用户
        if (deepUser && isKeywordTypeAllowed(8)) {
            kws.add("DepthUser:true");
        }

        //新用户
        if (isKeywordTypeAllowed(32) && isNewUser()) {
            kws.add("is_new_user:true");
        }

        //用户ltv
        if (isKeywordTypeAllowed(16)) {
            double ltv = LtvTracker.getLifetimeAdValue();
            double mediumLtv = callback.getAdLtvMedium();
            double highLtv = callback.getAdLtvHigh();

            // Misordered thresholds only log an error and leave out the LTV keyword. For example,
            // with medium 0.5, high 2.0 and LTV 1.2, the result is LTV_Medium.
            if (mediumLtv >= highLtv) {
                DebugLog.error("High ltv should be bigger than medium ltv");
            } else {
                String ltvType;
                if (ltv < mediumLtv) {
                    ltvType = "LTV_Low";
                } else if (ltv < highLtv) {
                    ltvType = "LTV_Medium";
                } else {
                    ltvType = "LTV_High";
                }

                kws.add("LTV:" + ltvType);
            }
        }

        // The whole list replaces the targeting keywords, even when it is empty.
        AppLovinSdk.getInstance(context)
                .getTargetingData()
                .setKeywords(kws);

        DebugLog.debug("ApplovinKeywords:" + kws);
    }

    private boolean isKeywordTypeAllowed(int type) {
        AdEventCallback callback = OxAdSdkManager.getInstance().getAdEventCallback();
        if (callback == null) {
            return false;
        }

        // Every bit of type must be set; for example mask 5 allows types 1 and 4 but not 2.
        return (callback.getAllowedKeywordType() & type) == type;
    }

    public void syncAdjustId() {
        AdjustAttribution attribution = Adjust.getDefaultInstance().getAttribution();
        if (attribution == null) {
            return;
        }

        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            return;
        }

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        // Skipped when there is no attribution, no context, or an empty adid.
        setAdjustUserProperty(attribution.adid, analytics);
    }

    private void setAdjustUserProperty(String adjustId, FirebaseAnalytics analytics) {
        if (TextUtils.isEmpty(adjustId)) {
            return;
        }

        analytics.setUserProperty("adjust_id", adjustId);
        DebugLog.debug("Setting Analytics User Property:adjust_id," + adjustId);
    }
}
