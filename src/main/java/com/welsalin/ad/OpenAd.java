/*
 * Decides when to show an app-open ad after the process returns to the foreground. The constructor
 * tracks, through a weak reference, whether one activity is in front and registers this object
 * with the process lifecycle. ON_STOP records the stop time, and ON_RESUME runs checkRestriction,
 * whose reason handleRestriction turns into showIfReady or an analytics event. checkRestriction
 * tests local state first (adPlaying, then the remote-config interval) and only then asks the game
 * side through CallBridge, whose integer reply is mapped to a RestrictionReason and delivered on
 * the UI thread. The static initialize picks the concrete subclass from remote config and the ids
 * it is given.
 */
package com.welsalin.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.adsdk.android.ads.OxAdSdkManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welsalin.utils.CallBridge;

import java.lang.ref.WeakReference;

public abstract class OpenAd implements LifecycleEventObserver {

    /**
     * Codes match the integers returned by the "CheckOpenAdRestriction" call; fromCode scans all
     * constants and maps any unlisted code to UNKNOWN, so for example 7 gives UNKNOWN, which
     * handleRestriction treats as restricted.
     */
    enum RestrictionReason {
        NO_RESTRICT(0),
        AD_PLAYING(1),
        TOO_SHORT(2),
        INTERVAL_DISABLED(3),
        NOT_FINISH_ENOUGH_GAMES(4),
        IN_SETTING_DIALOG(5),
        UNKNOWN(-1);

        public static RestrictionReason fromCode(int code) {
            for (RestrictionReason reason : values()) {
                if (reason.code == code) {
                    return reason;
                }
            }
            return UNKNOWN;
        }

        private final int code;

        RestrictionReason(int code) {
            this.code = code;
        }
    }


    public OpenAd(Activity activity) {
        activityRef = new WeakReference<>(activity);
        handler = new Handler(Looper.getMainLooper());

        // Registered on the application, so callbacks arrive for every activity; each one is
        // filtered by identity against activityRef.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Only the tracked activity toggles inForeground, so a process resume while a
                // different activity is in front, after the tracked one stopped, shows no ad.
                if (activity == activityRef.get()) {
                    inForeground = true;
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                if (activity == activityRef.get()) {
                    inForeground = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });

        // The observer is added after the fields above are set, because it can receive events that
        // read them.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Returns 0 both when there is no meta-data and when the key is absent, and callers treat 0 as
     * not configured.
     */
    public static int getMetaInt(Context context, String key) {
        Bundle bundle = getMetaData(context);
        if (bundle != null) {
            return bundle.getInt(key, 0);
        }
        return 0;
    }

    /**
     * The long value is cast to int, so only values within int range come through unchanged.
     */
    public static int getRemoteConfigInt(String key) {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        return (int) config.getLong(key);
    }

    /**
     * Returns null when the package lookup fails; the metaData bundle itself can also be null when
     * the manifest declares none.
     */
    public static Bundle getMetaData(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected final Handler handler;
    protected boolean adPlaying = false;


    /**
     * Stays 0 until the first ON_STOP, so the first interval check passes for any non-negative
     * interval.
     */
    protected long lastStopMillis = 0;

    protected boolean inForeground = true;

    protected WeakReference<Activity> activityRef;

    /**
     * Posts to the UI thread so that handleRestriction runs on the main thread as its note
     * requires; if the activity is gone, the result is dropped and no ad shows.
     */
    private void dispatchRestriction(CallBridge.Callback<RestrictionReason> callback, Integer ret) {
        RestrictionReason reason = RestrictionReason.fromCode(ret);
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(() -> callback.onResult(reason));
        }
    }


    /**
     * Runs on the UI thread, where the constructors create their handler and register lifecycle
     * callbacks. For example, ad_open = 1 with a non-empty maxAdId creates InterstitialOpenAd,
     * while ad_open = 0 with a non-empty admobId creates AdMobOpenAd. The instance is not stored;
     * the registrations made in its constructor keep it reachable.
     */
    public static void initialize(Activity activity, String admobId, String maxAdId) {
        activity.runOnUiThread(() -> {
            boolean enableMaxAd = getRemoteConfigInt("ad_open") == 1;

            if (enableMaxAd && !TextUtils.isEmpty(maxAdId)) {
                log("Initialize with max id:" + maxAdId);
                OxAdSdkManager.getInstance().setExtraParameter(activity,
                        "disable_b2b_ad_unit_ids", maxAdId);
                new InterstitialOpenAd(activity, maxAdId);
            } else if (!TextUtils.isEmpty(admobId)) {
                log("Initialize with admob:" + admobId);
                new AdMobOpenAd(activity, admobId);
            } else {
                log("WARNING: no open ad config");
            }
        });

    }



    /**
     * NOTE: always run in main thread
     */
    private void handleRestriction(RestrictionReason reason) {
        log("restriction:" + reason.name());
        // Only NO_RESTRICT shows an ad; every other reason, including UNKNOWN and
        // INTERVAL_DISABLED, falls through to default and logs "Open_ad_restricted" with the
        // reason name.
        switch (reason) {
            case NO_RESTRICT:
                showIfReady();
                break;
            case NOT_FINISH_ENOUGH_GAMES:
            case IN_SETTING_DIALOG:
            case AD_PLAYING:
            case TOO_SHORT:
            default:
                Bundle bundle = new Bundle();
                bundle.putString("reason", reason.name());
                this.logEvent("Open_ad_restricted", bundle);
                break;
        }
    }

    public static void log(String s) {
    }

    /**
     * Checks whether the open ad may be shown and reports the restriction to the callback.
     */
    protected void checkRestriction(CallBridge.Callback<RestrictionReason> callback) {
        // Early results go to the callback synchronously on the caller's thread. Only the
        // CallBridge query at the end is asynchronous.
        if (adPlaying) {
            callback.onResult(RestrictionReason.AD_PLAYING);
            return;
        }
        // A negative interval disables the open ad, while 0 allows it after any stop.
        int intervalSeconds = getRemoteConfigInt("ad_open_bg_interval");
        if (intervalSeconds < 0) {
            callback.onResult(RestrictionReason.INTERVAL_DISABLED);
            return;
        }
        // Example: an interval of 30 with a stop 10 s ago gives 10000 < 30000, which reports
        // TOO_SHORT; after 31 s the game side is asked.
        long interval = System.currentTimeMillis() - lastStopMillis;
        if (interval < intervalSeconds * 1000L) {
            callback.onResult(RestrictionReason.TOO_SHORT);
            return;
        }
        CallBridge.CallIntMethod("CheckOpenAdRestriction", "", ret -> dispatchRestriction(callback, ret));
    }

    /**
     * NOTE: always run in main thread
     */
    protected abstract void showIfReady();

    /**
     * Hook that subclasses may override; it runs on every process ON_STOP, after lastStopMillis is
     * updated.
     */
    protected void onBackgrounded() {

    }

    /**
     * Nothing is logged once the activity is gone, and analytics failures are swallowed so they
     * cannot break the restriction flow.
     */
    protected void logEvent(String name, Bundle bundle) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        try {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
            analytics.logEvent(name, bundle);
        } catch (Throwable ignored) {

        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        log("onStateChanged:" + event);
        if (event == Lifecycle.Event.ON_STOP) {
            lastStopMillis = System.currentTimeMillis();
            onBackgrounded();
            return;
        }

        if (event == Lifecycle.Event.ON_RESUME) {
            if (activityRef.get() == null) {
                log("Activity is gone");
                return;
            }

            // Skips the ad when the process resumed but the tracked activity is still stopped.
            if (!inForeground) {
                log("MainActivity is not in foreground");
                return;
            }
            // pop up Ad
            // async
            checkRestriction(this::handleRestriction);
        }
    }
}
