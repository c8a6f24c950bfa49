/*
 * Builds a Bundle for each ad lifecycle event (request, load, failure, show, impression, click,
 * reward and close) and routes it through logAdEvent. logAdEvent always notifies AdAnalytics
 * first. It then forwards to the SDK manager's AdEventCallback only if the event passes the
 * callback's level filter. Each report method starts from createBaseBundle, which adds the format,
 * the unit and an optional placement. When the SDK manager holds a context, the base bundle also
 * gets the app version, a combined network code and a connected flag. Optional fields are added
 * only when non-null or, for counts and latencies, non-negative.
 */
package ads.analytics;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.c.AdAnalytics;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import analytics.events.EventNames;

public class AdEvents {
    /**
     * Null or empty names are returned unchanged; otherwise the flag is appended, so "Banner" with
     * true gives "Banner sdk-isAdReady:true".
     */
    public static String withReadyFlag(String adName, boolean isReady) {
        return TextUtils.isEmpty(adName) ? adName : adName + " sdk-isAdReady:" + isReady;
    }

    /**
     * Used for error text: null and strings of up to 99 characters pass through unchanged, while a
     * 150-character message is cut to its first 99.
     */
    private static String truncate(String str) {
        if (str == null || str.length() <= 99) return str;
        return str.substring(0, 99);
    }

    /**
     * Every ad event starts from this bundle. Placement is left out when null, and the app-level
     * fields appear only when OxAdSdkManager has an application context.
     */
    private static Bundle createBaseBundle(String adFormat,String adUnit,String placement) {
        Bundle bundle = new Bundle();
        bundle.putString("AdFormat", adFormat);
        bundle.putString("AdUnitId", adUnit);
        if (placement != null) {
            bundle.putString("Placement", placement);
        }
        // The context comes from the shared SDK manager singleton, so every event built before
        // that manager holds a context lacks Version, NetworkType and NetworkState.
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context != null) {
            bundle.putString("Version", getAppVersion(context));
            // NetworkType carries getNetworkCode, which is the VPN offset plus the connection
            // type, so 0 to 6 means no VPN and 10 to 16 means a VPN. NetworkState is 1 or 0 from
            // isNetworkConnected.
            int networkCode = getNetworkCode(context);
            int connected = isNetworkConnected(context);
            bundle.putInt("NetworkType",networkCode);
            bundle.putInt("NetworkState",connected);
        }
        return bundle;
    }

    /**
     * Returns an int rather than a boolean because it is written straight into the bundle and
     * compared with 0 in getNetworkType; a missing active network counts as disconnected.
     */
    private static int isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        return connected ? 1:0;
    }

    /**
     * Codes are 0 when not connected, 5 on Wi-Fi, 6 when READ_PHONE_STATE is not granted or the
     * telephony type is not listed, and 1 to 4 for the cellular groups below. Wi-Fi is checked
     * before the permission, so a Wi-Fi user without the permission still gets 5.
     */
    private static int getNetworkType(Context context) {
        if (isNetworkConnected(context) == 0) return 0;
        if (isWifiConnected(context)) {
            return 5;
        }
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return 6;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int i = telephonyManager.getNetworkType();
        // Cellular types are grouped into codes 1 to 4: NETWORK_TYPE_LTE gives 3 and
        // NETWORK_TYPE_NR gives 4. Any type not listed, such as NETWORK_TYPE_UNKNOWN, falls to 6,
        // the same code as a missing permission.
        switch (i) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return 1;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            default:
                return 6;

        }
    }

    //网络code
    private static int getNetworkCode(Context context) {
        // The two codes are added, not combined as bits. A VPN on LTE gives 10 + 3 = 13, and a
        // disconnected device without a VPN gives 0 + 0 = 0. The VPN check runs even when
        // disconnected, so a VPN with no connection gives 10.
        int vpnCode = getVpnCode(context);
        return vpnCode + getNetworkType(context);
    }

    /**
     * Returns null when no callback is registered; otherwise it returns the callback's array.
     * RevenueTracker reads that array as four dollar thresholds in the order top10, top20, top30,
     * top40, and ignores it if it holds fewer than four.
     */
    public static double[] getPricePoints(){
        AdEventCallback callback = OxAdSdkManager.getInstance().getAdEventCallback();
        if (callback == null) {
            return null;
        }
        return callback.getTopValuesConfig();
    }

    //获取版本名
    private static String getAppVersion(Context context) {
        // Returns the versionName of the running package; if the package lookup fails it returns
        // null, and Version is then stored as null.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static int getVpnCode(Context context) {
        boolean vpn = isVpnActive(context);
        // 10 is an offset added to the network type in getNetworkCode, which keeps the VPN flag
        // separable from the 0 to 6 type codes.
        return vpn ?10:0;
    }

    /**
     * On API 23 and later, the active network's capabilities decide. When those capabilities are
     * unavailable, or on older versions, the method falls back to scanning for an interface named
     * tun0 that is up.
     */
    private static boolean isVpnActive(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Network activeNetwork = connectivityManager.getActiveNetwork();
            NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(activeNetwork);
            if (nc != null){
                return nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            }
        }
        List<String> interfaceNames = new ArrayList<>();
        // Any exception during enumeration is swallowed, and the check uses whatever names were
        // collected before it, so an early failure reads as no VPN.
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface:interfaces){
                if (networkInterface.isUp())
                    interfaceNames.add(networkInterface.getName());
            }
        } catch (Exception e) {
        }
        return interfaceNames.contains("tun0");
    }

    private static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Requires the active network to be connected and of TYPE_WIFI; other transports fall
        // through to the telephony check in getNetworkType.
        return activeNetworkInfo != null&& activeNetworkInfo.isConnected()&& activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    //有效点击
    public static void reportAdClick(String adFormat, String adUnit, String placement,
                                     String size, String providerName, String providerUnit,
                                     int loadAttempts, String creativeId,double revenue) {
        // Click, reward and impression reports share the same optional-field rules. Strings are
        // written only when non-null, and NetworkResponses only when loadAttempts is zero or more.
        // Revenue is always written, even when it is 0.
        Bundle bundle = createBaseBundle(adFormat, adUnit, placement);
        //size
        if (size != null) bundle.putString("Size", size);
        //provider
        if (providerName != null) bundle.putString("NetworkName", providerName);
        if (providerUnit != null) bundle.putString("WaterfallName", providerUnit);
        //load attempts
        if (loadAttempts >= 0) bundle.putInt("NetworkResponses", loadAttempts);
        //creative_id
        if (creativeId != null) bundle.putString("CreativeId", creativeId);
        //value
        bundle.putDouble("Revenue",revenue);
        logAdEvent("Ad_Click", bundle);
    }

    //关闭广告
    public static void reportAdClose(String adFormat, String adUnit, String placement,
                                     String size, String providerName, String providerUnit,
                                     int loadAttempts, long latencyMillis, String creativeId,
                                     double revenue, long showingTime) {
        // Close adds LatencyMillis only when it is non-negative, and stores the long showingTime
        // as a double under ShowingDuration.
        Bundle bundle = createBaseBundle(adFormat, adUnit, placement);
        //size
        if (size != null) bundle.putString("Size", size);
        //provider
        if (providerName != null) bundle.putString("NetworkName", providerName);
        if (providerUnit != null) bundle.putString("WaterfallName", providerUnit);
        //load attempts
        if (loadAttempts >= 0) bundle.putInt("NetworkResponses", loadAttempts);
        //latency_millis
        if (latencyMillis >= 0) bundle.putLong("LatencyMillis", latencyMillis);
        //creative_id
        if (creativeId != null) bundle.putString("CreativeId", creativeId);
        //value
        bundle.putDouble("Revenue",revenue);
        //时长
        bundle.putDouble("ShowingDuration",showingTime);
        logAdEvent("Ad_Close", bundle);
    }

    /**
     * AdAnalytics is notified even when no callback exists or the event is later filtered out.
     * Events that EventNames marks as LTV skip the level filter. Other events are dropped at level
     * 0 and are otherwise forwarded only if they belong to a group numbered at or below the
     * callback's level.
     */
    public static void logAdEvent(String eventName, Bundle params) {
        AdAnalytics.onEventReported(eventName);
        AdEventCallback callback = OxAdSdkManager.getInstance().getAdEventCallback();
        if (callback == null) {
            return;
        }
        if (EventNames.isLtvEvent(eventName)) {
            callback.onTrackEvent(eventName, params);
            return;
        }

        // Level 0 turns off all non-LTV forwarding. A negative level also forwards nothing, since
        // none of the checks below match it.
        if (callback.getEventLevel() == 0) {
            return;
        }
        int sdkEventLevel = callback.getEventLevel();

        // Groups are checked from 1 upward, and the first match forwards the event once and
        // returns. At level 2, events in group 1 or 2 are forwarded, while an event found only in
        // group 3 passes every check and is dropped. A missing group list counts as no match.
        if (sdkEventLevel >= 1) {
            boolean in = false;
            List<String> gOneEventList = EventNames.eventGroups.get(1);
            if (gOneEventList != null) {
                in = gOneEventList.contains(eventName);
            }
            if (in) {
                callback.onTrackEvent(eventName, params);
                return;
            }
        }

        if (sdkEventLevel >= 2) {
            boolean in = false;
            List<String> gTwoEventList = EventNames.eventGroups.get(2);
            if (gTwoEventList != null) {
                in = gTwoEventList.contains(eventName);
            }
            if (in) {
                callback.onTrackEvent(eventName, params);
                return;
            }
        }

        if (sdkEventLevel >= 3) {
            boolean in = false;
            List<String> gThreeEventList = EventNames.eventGroups.get(3);
            if (gThreeEventList != null) {
                in = gThreeEventList.contains(eventName);
            }
            if (in) {
                callback.onTrackEvent(eventName, params);
                return;
            }
        }
    }

    //激励视频进行奖励时
    public static void reportRewardGranted(String adFormat, String adUnit, String placement,
                                           String size, String providerName, String providerUnit,
                                           int loadAttempts, String creativeId,double revenue) {
        // Sent as Ad_GottenCredit with the same fields as a click, including revenue.
        Bundle bundle = createBaseBundle(adFormat, adUnit, placement);
        //size
        if (size != null) bundle.putString("Size", size);
        //provider
        if (providerName != null) bundle.putString("NetworkName", providerName);
        if (providerUnit != null) bundle.putString("WaterfallName", providerUnit);
        //load attempts
        if (loadAttempts >= 0) bundle.putInt("NetworkResponses", loadAttempts);
        //creative_id
        if (creativeId != null) bundle.putString("CreativeId", creativeId);
        //value
        bundle.putDouble("Revenue",revenue);
        logAdEvent("Ad_GottenCredit", bundle);
    }

    //广告展示
    public static void reportAdImpression(String adFormat, String adUnit,String placement,String size,
                                          String providerName,String providerUnit, int loadAttempts,
                                          long latencyMillis,String creativeId,double revenue) {
        // Impression adds LatencyMillis only when it is non-negative, so any negative value leaves
        // latency out of the event.
        Bundle bundle = createBaseBundle(adFormat, adUnit, placement);
        //size
        if (size != null) bundle.putString("Size", size);
        //provider
        if (providerName != null) bundle.putString("NetworkName", providerName);
        if (providerUnit != null) bundle.putString("WaterfallName", providerUnit);
        //load attempts
        if (loadAttempts >= 0) bundle.putInt("NetworkResponses", loadAttempts);
        //latency_millis
        if (latencyMillis >= 0) bundle.putLong("LatencyMillis", latencyMillis);
        //creative_id
        if (creativeId != null) bundle.putString("CreativeId", creativeId);
        //value
        bundle.putDouble("Revenue",revenue);
        logAdEvent("Ad_Impression", bundle);
    }

    public static void reportAdFailed(String adFormat,String adUnit,String placement,
                                      String error,long limitation) {
        // The error text is cut to 99 characters by truncate. FailedDuration is always written,
        // taken from the limitation argument.
        Bundle bundle = createBaseBundle(adFormat, adUnit, placement);
        //error
        if (error != null) bundle.putString("Error", truncate(error));
        //time
        bundle.putLong("FailedDuration",limitation);
        logAdEvent("Ad_Failed", bundle);

    }

    //广告加载成功
    public static void reportAdLoaded(String adFormat, String adUnit,String placement,
                                      long loadedDuration,String size,
                                      String providerName,String providerUnit, int loadAttempts,
                                      long latencyMillis,String creativeId,double revenue) {
        // Fields match an impression, plus LoadedDuration, which unlike LatencyMillis is written
        // even when negative.
        Bundle bundle = createBaseBundle(adFormat, adUnit, placement);
        //size
        if (size != null) bundle.putString("Size", size);
        //provider
        if (providerName != null) bundle.putString("NetworkName", providerName);
        if (providerUnit != null) bundle.putString("WaterfallName", providerUnit);
        //load attempts
        if (loadAttempts >= 0) bundle.putInt("NetworkResponses", loadAttempts);
        //latency_millis
        if (latencyMillis >= 0) bundle.putLong("LatencyMillis", latencyMillis);
        //creative_id
        if (creativeId != null) bundle.putString("CreativeId", creativeId);
        //load_time
        bundle.putLong("LoadedDuration",loadedDuration);
        //value
        bundle.putDouble("Revenue",revenue);
        logAdEvent("Ad_Loaded", bundle);
    }

    public static void reportAdRequest(String adFormat, String adUnit,String placement) {
        // Request and showing events carry only the base bundle fields.
        logAdEvent("Ad_Request", createBaseBundle(adFormat, adUnit,placement));
    }

    public static void reportAdShow(String adFormat, String adUnit,String placement,String limitation) {
        // Here limitation is an optional string stored as Limitation, whereas in reportAdFailed
        // the same parameter name is a duration.
        Bundle bundle = createBaseBundle(adFormat, adUnit, placement);
        //show
        if (limitation != null) bundle.putString("Limitation", limitation);
        logAdEvent("Ad_Show", bundle);
    }

    public static void reportAdShowFailed(String adFormat, String adUnit, String placement,
                                          String size, String providerName, String providerUnit,
                                          int loadAttempts, String creativeId, String error,
                                          long failedDuration) {
        // Combines the click-style fields with a truncated Error and an always-written
        // FailedDuration; it carries no revenue or latency.
        Bundle bundle = createBaseBundle(adFormat, adUnit, placement);
        //size
        if (size != null) bundle.putString("Size", size);
        //provider
        if (providerName != null) bundle.putString("NetworkName", providerName);
        if (providerUnit != null) bundle.putString("WaterfallName", providerUnit);
        //load attempts
        if (loadAttempts >= 0) bundle.putInt("NetworkResponses", loadAttempts);
        //creative_id
        if (creativeId != null) bundle.putString("CreativeId", creativeId);
        //error
        if (error != null) bundle.putString("Error", truncate(error));
        //failed_time
        bundle.putLong("FailedDuration",failedDuration);
        logAdEvent("Ad_Show_Failed", bundle);
    }

    public static void reportAdShowing(String adFormat, String adUnit,String placement) {
        logAdEvent("Ad_Showing", createBaseBundle(adFormat, adUnit,placement));
    }
}
