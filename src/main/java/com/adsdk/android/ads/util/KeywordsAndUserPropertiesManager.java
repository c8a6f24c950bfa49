/*
 * Keeps attribution and engagement state (channel, campaign, daily level, deep-user flag) in
 * memory and persists it as one JSON string in private shared preferences. It also turns that
 * state into a keyword list for the mediation platform. initialize loads the saved JSON once, and
 * each setter and updateAttribution write back only when a value actually changes.
 * configApplovinKeywords is the main path: it refreshes attribution from remote config or Adjust,
 * checks for a new calendar day, and then assembles keywords gated by a remote bit mask. Two
 * further methods push the Adjust ID and lifetime ad value into Firebase user properties.
 */
package com.adsdk.android.ads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.internal.AdLog;
import com.adsdk.internal.InstallTimeHelper;
import com.adsdk.internal.LtvHelper;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.events.OxAdjustEventTracker;
import com.adsdk.android.ads.events.OxFirebaseEventTracker;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KeywordsAndUserPropertiesManager {
    /**
     * Placeholder UAC campaign that updateAttribution treats the same as having no UAC campaign,
     * so it falls through to Adjust attribution.
     */
    public static final String DEFAULT_UAC_CAMPAIGN = "default_campaign";
    /**
     * Lazily created by getInstance with double-checked locking; volatile so other threads see a
     * fully built object.
     */
    public static volatile KeywordsAndUserPropertiesManager instance;
    /**
     * Set by initialize so later calls skip reloading preferences; no method here resets it.
     */
    public boolean initialized = false;
    /**
     * Null until loaded or updated; updateAttribution writes "unknown" in place of an empty value,
     * both here and in campaign.
     */
    public String channel = null;
    public String campaign = null;
    public boolean deepUser = false;
    /**
     * buildKeywords distinguishes only 0, 1 and 2, and isNewDayLoad resets this to 0 on a new day.
     */
    public int dailyLevel = 0;

    public static KeywordsAndUserPropertiesManager getInstance() {
        if (instance == null) {
            synchronized (KeywordsAndUserPropertiesManager.class) {
                if (instance == null) {
                    instance = new KeywordsAndUserPropertiesManager();
                }
            }
        }
        return instance;
    }

    /**
     * Skips the write when the level is unchanged, so repeated calls with the same value cost no
     * preference I/O.
     */
    public void setDailyLevel(int dailyLevel) {
        if (dailyLevel == this.dailyLevel) {
            return;
        }

        this.dailyLevel = dailyLevel;
        saveKeywordsToPreferences();
    }

    /**
     * Same change-only persistence as setDailyLevel.
     */
    public void setDepthUser(boolean updateDepthUser) {
        if (this.deepUser == updateDepthUser) {
            return;
        }
        this.deepUser = updateDepthUser;
        saveKeywordsToPreferences();
    }

    @Nullable
    public String getFormattedChannel() {
        // Null or empty is returned unchanged; otherwise the result is a copy with every
        // non-alphanumeric character replaced, as in sanitizeKeyword.
        return sanitizeKeyword(channel);
    }

    @Nullable
    public String getFormattedCampaign() {
        return sanitizeKeyword(campaign);
    }

    /**
     * Returns null when the SDK has no context yet or the mediation platform is not 0, so only
     * platform 0 receives keywords.
     */
    public List<String> configApplovinKeywords() {
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            return null;
        }

        if (OxAdSdkManager.getInstance().getMediationPlatform(context) != 0) {
            return null;
        }

        // Refreshes and persists channel and campaign as a side effect; buildKeywords itself does
        // not read them.
        updateAttribution();

        // isNewDayLoad must run before buildKeywords because it may reset dailyLevel to 0, which
        // buildKeywords then reads.
        return buildKeywords(context, isNewDayLoad(context));
    }

    public void initialize(@NonNull Context context) {
        // Only the first call loads; later calls return at once, even when they pass another
        // context.
        if (initialized) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("PrilaRen_keywords_and_user_properties", Context.MODE_PRIVATE);
        loadKeywordsFromPreferences(sp);

        initialized = true;
    }

    /**
     * A null or empty string loads nothing, and keys absent from the JSON leave their fields
     * untouched. A parse error is only printed, and fields read before the error keep their new
     * values.
     */
    public final void loadKeywordsFromPreferences(SharedPreferences sp) {
        String json = sp.getString("keywords_json",null);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        AdLog.debug("Applovin Keywords Initialize:" + json);
        try {
            JSONObject kvs = new JSONObject(json);
            if (kvs.has("channel")) {
                channel = kvs.getString("channel");
            }
            if (kvs.has("campaign")) {
                campaign = kvs.getString("campaign");
            }
            if (kvs.has("daily_level")) {
                dailyLevel = kvs.getInt("daily_level");
            }
            if (kvs.has("deep_user")) {
                deepUser = kvs.getBoolean("deep_user");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void updateAttribution() {


        // Priority: a real UAC campaign from remote config sets the channel to "google". Otherwise
        // the Adjust network and campaign are used if either is non-empty; otherwise both stay
        // null and become "unknown".
        String uacCampaign = OxRemoteConfigHelper.getUacCampaign();
        String channel = null;
        String campaign = null;
        if (!TextUtils.isEmpty(uacCampaign) &&
                !TextUtils.equals(uacCampaign, DEFAULT_UAC_CAMPAIGN)) { // UAC has priority
            channel = "google";
            campaign = uacCampaign;
        } else if (!TextUtils.isEmpty(OxAdjustEventTracker.getInstance().getNetworkByAttribution()) ||
                !TextUtils.isEmpty(OxAdjustEventTracker.getInstance().getCampaignByAttribution())) {
            channel = OxAdjustEventTracker.getInstance().getNetworkByAttribution();
            campaign = OxAdjustEventTracker.getInstance().getCampaignByAttribution();
        }

        // Compared after normalising, so a stored "unknown" against a still-empty source counts as
        // unchanged and nothing is written.
        if (TextUtils.equals(nonEmptyOrUnknown(channel), this.channel) && TextUtils.equals(nonEmptyOrUnknown(campaign), this.campaign)) {
            return;
        }
        this.channel = nonEmptyOrUnknown(channel);
        this.campaign = nonEmptyOrUnknown(campaign);
        saveKeywordsToPreferences();
    }

    /**
     * Maps null or "" to "unknown"; any other text, including whitespace, passes through.
     */
    public final String nonEmptyOrUnknown(String text) {
        if (TextUtils.isEmpty(text)) {
            return "unknown";
        }
        return text;
    }

    public final void saveKeywordsToPreferences() {
        // Without an SDK context nothing is written, so in-memory changes will not be reloaded by
        // a later initialize unless a subsequent save succeeds.
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            return;
        }
        try {
            JSONObject kvs = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null channel or campaign is
            // simply left out of the saved JSON.
            kvs.put("channel", channel);
            kvs.put("campaign", campaign);
            kvs.put("daily_level", dailyLevel);
            kvs.put("deep_user", deepUser);
            String json = kvs.toString();
            // apply writes asynchronously; the same preference file also holds
            // last_load_timestamp, which this edit leaves alone.
            context.getSharedPreferences("PrilaRen_keywords_and_user_properties", Context.MODE_PRIVATE).edit().putString("keywords_json",json).apply();
            AdLog.debug("Applovin Keywords Changing:" + json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps ASCII letters and digits, replaces every other char with '_', and preserves the
     * length; e.g. "my-ads 2" becomes "my_ads_2". Null or empty input is returned as is.
     */
    public final String sanitizeKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return keyword;
        }
        char[] bs = new char[keyword.length()];
        for (int i=0;i<keyword.length();i++) {
            char c = keyword.charAt(i);
            if (c >= 'a' && c <= 'z') {
                bs[i] = c;
            } else if (c >= 'A' && c <= 'Z') {
                bs[i] = c;
            } else if (c >= '0' && c <= '9') {
                bs[i] = c;
            } else {
                bs[i] = '_';
            }
        }
        return new String(bs);
    }

    /**
     * Sets the adjust_id user property only when Adjust reports a non-empty ID; otherwise does
     * nothing.
     */
    public void checkPropAdId() {
        String adjustId = OxAdjustEventTracker.getInstance().getAdidByAttribution();
        if (!TextUtils.isEmpty(adjustId)) {
            OxFirebaseEventTracker.getInstance().setUserProperty("adjust_id",adjustId);
            AdLog.debug("Setting Analytics User Property:adjust_id," + adjustId);
        }
    }

    /**
     * Passes the value straight through, with no comparison against a previous one.
     */
    public void setPropLtAdValue(@NonNull String ltAdValue) {
        OxFirebaseEventTracker.getInstance().setUserProperty("lt_ad_value",ltAdValue);
        AdLog.debug("Setting Analytics User Property:lt_ad_value," + ltAdValue);
    }

    /**
     * On the first call of a new day it resets dailyLevel to 0 and stores the day number, so a
     * second call on the same day returns false. A fresh install has stored 0, so its first call
     * returns true.
     */
    public final boolean isNewDayLoad(Context context) {
        SharedPreferences sp = context.getSharedPreferences("PrilaRen_keywords_and_user_properties", Context.MODE_PRIVATE);
        long lastLoadTimestamp = sp.getLong("last_load_timestamp",0);
        // Whole days since the Unix epoch in UTC; e.g. 90,000,000 ms gives 90,000 s, then 1,500
        // min, then 25 h, which is day 1.
        long currentTimestamp = System.currentTimeMillis()/1000/60/60/24;
        if (lastLoadTimestamp == currentTimestamp) {
            return false;
        }
        // a new day resets the daily level
        setDailyLevel(0);
        sp.edit().putLong("last_load_timestamp",currentTimestamp).apply();
        return true;
    }

    /**
     * Starts from the remote-config keyword list and appends entries of the form type:value, each
     * gated by one bit of the allowed-type mask.
     */
    public final List buildKeywords(Context context, boolean isNewPlayToday) {
        List kws = OxRemoteConfigHelper.getKeywords();

        if (isKeywordTypeAllowed(4)) {
            String value = "unknown";
            // Level 0 reports "1" on a new day's first load and "0" otherwise; levels 1 and 2
            // report themselves; any other level reports "unknown".
            switch (dailyLevel) {
                case 0:
                    value = isNewPlayToday ? "1" : "0";
                    break;
                case 1:
                    value = "1";
                    break;
                case 2:
                    value = "2";
                    break;
            }
            kws.add("101:" + value);
        }

        if (deepUser && isKeywordTypeAllowed(8)) {
            kws.add("102:1");
        }

        if (isKeywordTypeAllowed(32) && isNewUser()) {
            kws.add("103:1");
        }

        if (isKeywordTypeAllowed(16)) {
            double avgLt = LtvHelper.getAdLtv();
            double mediumLt = OxRemoteConfigHelper.getAdLtvMedium();
            double highLt = OxRemoteConfigHelper.getAdLtvHigh();
            // An equal or inverted threshold pair only logs and adds no 104 keyword. Otherwise,
            // with medium 0.5 and high 1.0, an LTV of 0.3 gives 104:1, 0.7 gives 104:2 and 1.0
            // gives 104:3.
            if (mediumLt >= highLt) {
                AdLog.error("High ltv should be bigger than medium ltv");
            } else {
                kws.add(avgLt < mediumLt ? "104:1" : (avgLt < highLt ? "104:2" : "104:3"));
            }
        }

        AdLog.debug("ApplovinKeywords:" + kws);
        return kws;
    }

    /**
     * ruleId is a bit flag, and all of its bits must be set in the remote mask; e.g. mask 12
     * allows 4 and 8 but not 16 or 32.
     */
    public final boolean isKeywordTypeAllowed(int ruleId) {
        return (OxRemoteConfigHelper.getAllowedKeywordType() & ruleId) == ruleId;
    }

    /**
     * A negative day count yields false. Otherwise the user counts as new while days since install
     * are within the remote limit; e.g. limit 7 accepts days 0 through 7.
     */
    public final boolean isNewUser() {
        int registeredDays = InstallTimeHelper.getDaysSinceInstall();
        if (registeredDays < 0) {
            return false;
        }
        return registeredDays <= OxRemoteConfigHelper.getDaysOfNewUser();
    }

}
