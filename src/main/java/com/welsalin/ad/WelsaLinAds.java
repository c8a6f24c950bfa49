/*
 * Shows in-house promotional ads for other apps. initialize records a package and a video URL;
 * showInterstitial and showRewarded open FullscreenActivity for the first recorded item, and
 * openStore sends the user to that package's Play Store page. Show, click and close are each
 * reported to the game side as JSON through CallBridge. installedPackages records which promoted
 * packages are on the device and is refreshed on initialize and on close. All state is static and
 * shared across callers.
 */
package com.welsalin.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.safedk.android.utils.Logger;
import com.welsalin.utils.CallBridge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WelsaLinAds {

    /**
     * Items are kept in the order added, and duplicates are allowed; showInterstitial and
     * showRewarded use only the first.
     */
    private static final ArrayList<PromoItem> promoItems = new ArrayList<>();
    private static final HashSet<String> installedPackages = new HashSet<>();

    enum AdEvent {
        SHOW,
        CLICK,
        CLOSE
    }

    /**
     * In the format string %%3D and %%26 print as %3D and %26, so the utm pairs stay one encoded
     * referrer parameter. For example, Rewarded with a package "p" gives
     * id=p&referrer=utm_source%3Dappacross%26utm_medium%3DRV%26utm_campaign%3D followed by the app
     * name.
     */
    static String buildStoreUrl(Context context, AdFormat format, String pkg) {
        return String.format(
                "https://play.google.com/store/apps/details?id=%s&referrer=utm_source%%3D%s%%26utm_medium%%3D%s%%26utm_campaign%%3D%s",
                pkg,
                "appacross",
                formatLabel(format),
                getAppName(context)
        );
    }

    /**
     * Each promoted package is added if installed and removed if not, so the set mirrors the
     * latest check.
     */
    static void refreshInstalled(Context context) {
        for (PromoItem item : promoItems) {
            if (isPackageInstalled(context, item.getPackageName())) {
                installedPackages.add(item.getPackageName());
            } else {
                installedPackages.remove(item.getPackageName());
            }
        }
    }

    /**
     * Returns null when nothing has been initialized, which makes both show methods do nothing.
     */
    private static PromoItem firstItem() {
        Iterator<PromoItem> it = promoItems.iterator();
        if (it.hasNext()) {
            return it.next();
        }
        return null;
    }

    private static String getAppName(Context context) {
        // ApplicationInfo.name is the application class name and may be null; String.format then
        // writes "null".
        return context.getApplicationInfo().name;
    }


    private static String formatLabel(AdFormat format) {
        switch (format) {
            case Banner:
                return "banner";
            case Interstitial:
                return "interstitial";
            case Rewarded:
                return "RV";
        }
        return "unknown";
    }

    /**
     * A missing package throws NameNotFoundException, which is reported as not installed.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Refreshing on close picks up a promoted app installed from the store page during the ad.
     */
    static void onAdClosed(Context context, AdFormat format) {
        sendEvent(AdEvent.CLOSE, format);
        refreshInstalled(context);
    }

    static void openStore(Activity activity, AdFormat format, String packageName) {
        String url = WelsaLinAds.buildStoreUrl(activity, format, packageName);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // CLICK is sent only when the activity start did not throw; a failure, such as no app to
        // handle the URL, is swallowed.
        try {
            safeStartActivity(activity, i);
            sendEvent(AdEvent.CLICK, format);
        } catch (Exception ignore) {
        }
    }

    private static void sendEvent(AdEvent event, AdFormat format) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("evt", event.name());
            jsonObject.put("format", format.name());
            CallBridge.SendInhouseAdEvent(jsonObject.toString());
        } catch (JSONException ignored) {
        }
    }

    /**
     * Each call appends a new item, and earlier items are kept.
     */
    public static void initialize(Activity activity, String packageName, String videoUrl) {
        promoItems.add(new PromoItem(packageName, videoUrl));
        refreshInstalled(activity);
    }

    private static void launchFullscreen(Activity activity, AdFormat format, PromoItem item) {
        try {
            Intent i = new Intent(activity, FullscreenActivity.class);
            i.putExtra(ExtraKeys.EXTRA_PACKAGE, item.getPackageName());
            i.putExtra(ExtraKeys.EXTRA_VIDEO_URL, item.getVideoUrl());
            // The format is passed by enum name, so AdFormat.valueOf can recover it from the
            // extra.
            i.putExtra(ExtraKeys.EXTRA_FORMAT, format.name());
            safeStartActivity(activity, i);
            // SHOW is sent only after the activity start returns; any exception skips the event.
            sendEvent(AdEvent.SHOW, format);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showInterstitial(Activity activity) {
        PromoItem item = firstItem();
        if (item == null) return;
        launchFullscreen(activity, AdFormat.Interstitial, item);
    }

    public static void showRewarded(Activity activity) {
        PromoItem item = firstItem();
        if (item == null) return;
        launchFullscreen(activity, AdFormat.Rewarded, item);
    }

    public static void safeStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored instead of being passed to startActivity.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
