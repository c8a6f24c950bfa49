/*
 * Turns paid-impression callbacks from AdMob and AppLovin MAX into revenue events and a running
 * per-day total kept in micros. Both entry points log Ad_Impression_Revenue through AdEvents and
 * then call addDailyIaaValue. addDailyIaaValue feeds LtvTracker and adds to, or restarts, the
 * day's total in the MavlADSDK_sp preferences. It sends each one-day LTV milestone at most once
 * per day. It also adds the impression to a separate cache in the default preferences, which is
 * sent as Total_Ads_Revenue_001 once it reaches one cent.
 */
package ads.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.internal.DebugLog;
import com.adsdk.android.ads.internal.LtvTracker;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdValue;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RevenueTracker {

    private static void reportTotalRevenue(double revenue) {
        Bundle bundle = new Bundle();
        // The same amount goes under value and revenue and again as text; the currency is fixed to
        // USD.
        bundle.putDouble("value", revenue);
        bundle.putDouble("revenue", revenue);
        bundle.putString("string_revenue", String.valueOf(revenue));
        bundle.putString("currency", "USD");
        AdEvents.logAdEvent("Total_Ads_Revenue_001", bundle);

    }

    //累计满一分钱后上报
    private static void accumulateTroas(Context context, long iaaValue) {
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // This cache lives in the default shared preferences as a float, unlike the other state
        // here. A cached 0.004 plus an impression of 7000 micros (0.007) gives 0.011, which is
        // reported and resets the cache to 0; 3000 micros instead would leave 0.007 cached.
        float aFloat = mSharedPreferences.getFloat("pref_TaichiTroasCache", 0);
        float total = (float) (aFloat + (iaaValue / 1_000_000D));

        if (total >= 0.01) {
            reportTotalRevenue(total);
            mSharedPreferences.edit().putFloat("pref_TaichiTroasCache", 0).apply();
        } else {
            mSharedPreferences.edit().putFloat("pref_TaichiTroasCache", total).apply();
        }
    }

    private static IaaValueLtv loadLtvState(Context context) {
        // An empty stored string makes Gson return null, and malformed JSON throws; both cases
        // give a fresh state with every flag true.
        try {
            String value = getStringPref(context, "pref_iaa_ltv_value", "");
            Gson gson = new Gson();
            IaaValueLtv iaaValueLtv = gson.fromJson(value, IaaValueLtv.class);
            if (iaaValueLtv == null) {
                return new IaaValueLtv();
            }
            return iaaValueLtv;
        } catch (Exception e) {
        }
        return new IaaValueLtv();
    }


    /**
     * The get, put and remove helpers all use MavlADSDK_sp; only the one-cent cache in
     * accumulateTroas is kept elsewhere.
     */
    private static long getLongPref(Context context, String key, long defValue) {
        return context.getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE).getLong(key, defValue);
    }

    private static String getStringPref(Context context, String key, String defValue) {
        return context.getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * The first call ever records the current time as the reference and returns true. Later calls
     * reduce both the reference and now to yyyy-MM-dd dates in the device's default time zone and
     * compare them. On a different day the reference moves to now and false is returned, so only
     * the first call of each new day sees false. A parse failure returns false without moving the
     * reference.
     */
    private static boolean isSameDay(Context context) {
        long currentTime = System.currentTimeMillis();
        long lastTime = getLongPref(context, "pref_iaa_last_time", -1);
        if (lastTime == -1) {
            putLongPref(context, "pref_iaa_last_time", currentTime);
            return true;
        }
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            Date startTimeDate = sf.parse(sf.format(new Date(lastTime)));
            Calendar last = Calendar.getInstance();
            last.setTime(startTimeDate);
            Date curTimeDate = sf.parse(sf.format(new Date()));
            Calendar current = Calendar.getInstance();
            current.setTime(curTimeDate);
            boolean result = current.get(Calendar.YEAR) == last.get(Calendar.YEAR)
                    && current.get(Calendar.MONTH) == last.get(Calendar.MONTH)
                    && current.get(Calendar.DAY_OF_MONTH)
                    == last.get(Calendar.DAY_OF_MONTH);
            if (result) {
                return true;
            }
            putLongPref(context, "pref_iaa_last_time", currentTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * admob
     */
    public static void reportAdMobRevenue(String unitId, String adType,
                                          String network, AdValue adValue, String placement) {
        Bundle params = new Bundle();
        // AdMob reports micros, so 1,500,000 micros is logged as a value of 1.5, while the micros
        // themselves go on to the daily total.
        params.putDouble("value", adValue.getValueMicros() / 1000000d);
        params.putString("currency", "USD");
        params.putString("precisionType", String.valueOf(adValue.getPrecisionType()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            params.putString("adNetwork", network);
        }
        params.putString("placement_id", unitId);
        params.putString("ad_format", adType);
        params.putString("placement", placement);

        AdEvents.logAdEvent("Ad_Impression_Revenue", params);
        // The raw micros are passed with no conversion because the daily total is kept in micros.
        addDailyIaaValue(OxAdSdkManager.getInstance().getContext(), adValue.getValueMicros()); //触发

        DebugLog.log("GoogleAds", String.format(Locale.ENGLISH,
                "zzz Paid event of value %d in currency %s of precision %s%n"
                        + " from ad network %s.",
                adValue.getValueMicros(),
                adValue.getCurrencyCode(),
                adValue.getPrecisionType(),
                network));
    }

    //LTV
    private static void updateLtvMilestones(Context context, long iaaValue) {
        // Default thresholds are in dollars. They are replaced by the callback's price points when
        // at least four are given, in the order top10, top20, top30, top40.
        double top10 = 0.4, top20 = 0.3, top30 = 0.2, top40 = 0.1;
        double[] pricePoints = AdEvents.getPricePoints();
        if (pricePoints != null && pricePoints.length >= 4) {
            top10 = pricePoints[0];
            top20 = pricePoints[1];
            top30 = pricePoints[2];
            top40 = pricePoints[3];
        }

        // iaaValue is the day's running total in micros, not a single impression; zero or less
        // skips every milestone.
        if (iaaValue <= 0) {
            return;
        }

        IaaValueLtv ltvState = loadLtvState(context);
        Bundle bundle = new Bundle();
        double revenue = iaaValue / 1000000D;
        bundle.putDouble("Ad_User_Revenue", revenue);
        bundle.putDouble("value", revenue);
        bundle.putString("currency", "USD");

        //4个值
        if (top40 != 0) {
            // A milestone fires when the total is strictly above its threshold and its flag is
            // still set, after which the flag is cleared and saved. A threshold of 0 disables that
            // milestone. With the defaults and a total of 250,000 micros, Top40 (over 100,000) and
            // Top30 (over 200,000) fire, while Top20 needs more than 300,000.
            if (iaaValue > top40 * 1_000_000 && ltvState.isTop40()) {
                AdEvents.logAdEvent("AdLTV_OneDay_Top40Percent", bundle);
                ltvState.setTop40(false);
                saveLtvState(context, ltvState);
            }
        }

        if (top30 != 0) {
            if (iaaValue > top30 * 1_000_000 && ltvState.isTop30()) {
                AdEvents.logAdEvent("AdLTV_OneDay_Top30Percent", bundle);
                ltvState.setTop30(false);
                saveLtvState(context, ltvState);
            }
        }

        if (top20 != 0) {
            if (iaaValue > top20 * 1_000_000 && ltvState.isTop20()) {
                AdEvents.logAdEvent("AdLTV_OneDay_Top20Percent", bundle);
                ltvState.setTop20(false);
                saveLtvState(context, ltvState);
            }
        }

        if (top10 != 0) {
            if (iaaValue > top10 * 1_000_000 && ltvState.isTop10()) {
                AdEvents.logAdEvent("AdLTV_OneDay_Top10Percent", bundle);
                ltvState.setTop10(false);
                saveLtvState(context, ltvState);
            }
        }
    }

    /**
     * max
     */
    public static void trackMaxRevenue(MaxAd ad, String showPlacement) {
        // MAX gives revenue in dollars. It is scaled to micros for the daily total and turned back
        // into dollars below for the bundle.
        double value = ad.getRevenue() * 1_000_000L;

        String countryCode = AppLovinSdk.getInstance(OxAdSdkManager.getInstance().getContext()).
                getConfiguration().getCountryCode();
        String adUnitId = ad.getAdUnitId();
        String networkName = ad.getNetworkName();
        String networkPlacement = ad.getNetworkPlacement();
        String creativeId = ad.getCreativeId();
        // A placement passed by the caller takes precedence over the one recorded on the ad.
        String placement = showPlacement != null ? showPlacement : ad.getPlacement();
        MaxAdFormat maxAdFormat = ad.getFormat();

        Bundle bundle = new Bundle();
        bundle.putString("adUnitIdentifier", adUnitId);
        bundle.putString("networkName", networkName);
        bundle.putString("networkPlacement", networkPlacement);
        bundle.putString("creativeIdentifier", creativeId);
        bundle.putString("placement", placement);
        double revenue = value / 1_000_000D;
        bundle.putDouble("value", revenue);
        bundle.putDouble("revenue", revenue);
        bundle.putString("string_revenue", String.valueOf(revenue));
        bundle.putString("adformat", maxAdFormat.getDisplayName());
        bundle.putString("country", countryCode);
        bundle.putString("ad_platform", "MAX");
        bundle.putString("currency", "USD");

        AdEvents.logAdEvent("Ad_Impression_Revenue", bundle);

        // revenue outside 0..10 is also sent to Firebase directly
        if (ad.getRevenue() < 0 || ad.getRevenue() > 10) {
            // The copy keeps every other field but replaces the amounts with the unscaled ad
            // revenue. It goes under its own event name and does not pass through the level filter
            // in AdEvents.
            Bundle firebaseParams = new Bundle(bundle);
            firebaseParams.putDouble("value", ad.getRevenue());
            firebaseParams.putDouble("revenue", ad.getRevenue());
            firebaseParams.putString("string_revenue", String.valueOf(ad.getRevenue()));
            FirebaseLogger.logEvent(OxAdSdkManager.getInstance().getContext(),
                    "Ad_Impression_Revenue_Max", firebaseParams);
        }

        // The cast drops fractional micros: a revenue of 0.0000125 dollars becomes 12.5 and then
        // 12 micros.
        addDailyIaaValue(OxAdSdkManager.getInstance().getContext(), (long) value);

    }

    /**
     * Order matters here. isSameDay decides between adding to the total and restarting it. The
     * milestone flags are cleared before the milestones are checked, so a new day starts with all
     * four available. The one-cent cache receives only this impression's value, not the total.
     */
    private static void addDailyIaaValue(Context context, long iaaValue) {
        LtvTracker.addAdValue(context, iaaValue / 1_000_000D);
        long currentDayIaaValue = getLongPref(context, "pref_iaa_value", 0);
        DebugLog.log("MaxAds", " currentDayIaaValue " + currentDayIaaValue + " iaaValue " + iaaValue);

        long targetIaaValue = Long.MAX_VALUE;
        if (isSameDay(context)) {
            // The sum is kept only if it cannot overflow; otherwise the total stays at
            // Long.MAX_VALUE. A stored 400,000 plus 250,000 gives 650,000.
            if (Long.MAX_VALUE - currentDayIaaValue >= iaaValue) {
                targetIaaValue = currentDayIaaValue + iaaValue;
            }
        } else {
            // Removing the stored flags makes loadLtvState return a fresh all-true state for the
            // new day.
            saveLtvState(context, null);
            targetIaaValue = iaaValue;
        }
        DebugLog.log("MaxAds", " targetIaaValue " + (targetIaaValue / 1000000D));
        putLongPref(context, "pref_iaa_value", targetIaaValue);

        //ltv
        updateLtvMilestones(context, targetIaaValue);

        accumulateTroas(context, iaaValue);
    }

    private static void removePref(Context context, String key) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * A null state removes the key, which loadLtvState then reads back as a fresh state with every
     * flag true.
     */
    private static void saveLtvState(Context context, IaaValueLtv iaaValueLtv) {
        if (iaaValueLtv != null) {
            Gson gson = new Gson();
            String s = gson.toJson(iaaValueLtv);
            putStringPref(context, "pref_iaa_ltv_value", s);
        } else {
            removePref(context, "pref_iaa_ltv_value");
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * read that follows immediately already sees the new value.
     */
    private static void putLongPref(Context context, String key, long value) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private static void putStringPref(Context context, String key, String value) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
