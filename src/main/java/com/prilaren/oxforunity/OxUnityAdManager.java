/*
 * Bridges a Unity game to the OxAdSdk ad layer on Android: Unity calls in to start the SDK, handle
 * consent, set targeting values, and load, show, hide and destroy banner, MREC, interstitial and
 * rewarded ads keyed by ad id. Each ad id gets one helper per format, kept in a map and reused
 * across loads, with a listener that turns most reported ad events into a JSON message with a
 * "type" field. Those messages reach Unity through a one-thread pool, so Unity sees them in queue
 * order. Banner and MREC load, show, hide and destroy work is posted to the UI thread, where each
 * id gets a lazily built FrameLayout on the window root, placed by the position given at load
 * time. Interstitial and rewarded loads and shows run on the caller's thread instead. Targeting
 * fields set here are read back by the SDK through the AdEventCallback registered in
 * initializeSdk, so they can still change after initialization.
 */
package com.prilaren.oxforunity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OnSdkInitializationListener;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.OxAdjustTokens;
import com.adsdk.android.ads.banner.BannerAdListener;
import com.adsdk.android.ads.banner.OxBannerAdHelper;
import com.adsdk.android.ads.consent.OxAdSdkConsentManager;
import com.adsdk.android.ads.interstitial.InterstitialAdListener;
import com.adsdk.android.ads.interstitial.OxInterstitialAdHelper;
import com.adsdk.android.ads.mrec.MrecAdListener;
import com.adsdk.android.ads.mrec.OxMrecAdHelper;
import com.adsdk.android.ads.rewarded.OxRewardedAdHelper;
import com.adsdk.android.ads.rewarded.RewardedAdListener;
import com.unity3d.player.UnityPlayer;

import ads.analytics.FirebaseLogger;
import ads.rewarded.RewardInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves the whole process; the constructor is private, so getInstance is the only
 * way in.
 */
public class OxUnityAdManager {

    /**
     * Volatile, so a thread that sees a non-null value in the unlocked check of getInstance also
     * sees a fully built object.
     */
    private static volatile OxUnityAdManager instance;
    /**
     * This pool is shared by all manager callbacks. ScheduledThreadPoolExecutor keeps one core
     * thread and an unbounded queue, so a burst of events queues up instead of being rejected and
     * reaches Unity in the order it was sent.
     */
    private static final ScheduledThreadPoolExecutor callbackExecutor = new ScheduledThreadPoolExecutor(1,
            new SharedThreadFactory());

    /**
     * Synchronized: loads run on the game's thread and destroys on the UI thread.
     */
    private final Map<String, OxInterstitialAdHelper> interstitialAds = Collections.synchronizedMap(new HashMap<>(2));
    /**
     * Wrapped the same way as interstitialAds, since rewarded loads also run on the caller's
     * thread while rewarded destroys are posted to the UI thread.
     */
    private final Map<String, OxRewardedAdHelper> rewardedAds = Collections.synchronizedMap(new HashMap<>(2));
    /**
     * Banner helpers by ad id; entries are added and removed only inside runnables posted to the
     * UI thread.
     */
    private final Map<String, OxBannerAdHelper> bannerAds = new HashMap<>(2);
    private final Map<String, OxMrecAdHelper> mrecAds = new HashMap<>(2);
    /**
     * One FrameLayout per ad id shown as a banner or MREC, made on first show and removed on
     * destroy. Banners and MRECs share this map, so one id used for both formats shares one
     * container.
     */
    private final Map<String, ViewGroup> adContainers = new HashMap<>(2);
    /**
     * Alignment given to loadBanner or loadMrec, turned into gravity each time the container is
     * fetched. It is stored in the same runnable that first stores the helper, and destroy removes
     * both, so any id present in bannerAds or mrecAds also has a position here.
     */
    private final Map<String, Integer> adPositions = new HashMap<>(2);
    /**
     * Null until setAdjustTokens runs; handed to the SDK through getAdjustTokens of the event
     * callback.
     */
    private OxAdjustTokens adjustTokens;
    /**
     * Passed to the SDK as-is through getTopValuesConfig until setTopValuesConfig replaces the
     * array.
     */
    private double[] topValuesConfig = new double[]{0.4d, 0.3d, 0.2d, 0.1d, 0.08d, 0.05d};
    /**
     * This field and the ones below up to dayCountSinceInstall are not used by this class itself;
     * the callback built in initializeSdk returns them whenever the SDK asks, so a setter called
     * later changes what the SDK reads next.
     */
    private int eventLevel = 0;
    private int depthUserLevel = 400;
    private int allowedKeywordType = 0;
    private String uacCampaign;
    private double adLtvMedium = 0.5;
    private double adLtvHigh = 2.0;
    private int daysOfNewUser = 1;
    /**
     * Stays -1 until setDayCountSinceInstall is called.
     */
    private int dayCountSinceInstall = -1;

    private OxUnityAdManager() {

    }

    /**
     * Double-checked locking: the usual path only reads the volatile field, and just the first
     * callers enter the block. The second null check inside stops two threads that both saw null
     * from each building an instance.
     */
    public static OxUnityAdManager getInstance() {
        if (instance == null) {
            // The lock object is the SDK manager's class, shared with any other code that locks on
            // that class.
            synchronized (OxAdSdkManager.class) {
                if (instance == null) {
                    instance = new OxUnityAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * The callback is sent on a pool thread, not the caller's thread. Unity receives it on the
     * "PrilaRenCallbacks" GameObject's OnOxCallback method as a JSON string. The pool has one
     * thread, so callbacks reach Unity in the order they were queued.
     */
    private static void sendCallback(JSONObject data) {
        // The lambda captures data and calls toString on the pool thread, so the caller must not
        // change the JSONObject after handing it over, or Unity may receive the changed content.
        callbackExecutor.execute(
                () -> UnityPlayer.UnitySendMessage("PrilaRenCallbacks", "OnOxCallback", data.toString()));
    }

    /**
     * Returns the container for adId, creating it and attaching it to the window root on first
     * use. The stored position is applied again on every call, so a position set by a later load
     * takes effect on the next show. Must run on the UI thread, as both callers do, because it
     * adds views and changes layout params.
     */
    private ViewGroup getOrCreateContainer(@NonNull String adId) {
        Activity activity = UnityContextProvider.getActivity();

        ViewGroup container = adContainers.get(adId);
        if (container == null) {
            container = new FrameLayout(activity);
            // Not clickable itself, so taps are left to the ad view placed inside it.
            container.setClickable(false);
            ViewGroup rootView = getWindowRootView();
            // WRAP_CONTENT keeps the container as large as the ad, so gravity decides where it
            // sits in the root.
            rootView.addView(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adContainers.put(adId, container);
        }

        // The cast expects the root to have given the container FrameLayout layout params when it
        // was added; gravity is only read from that type.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        // The position is present here because showBannerNow and showMrecNow only call this after
        // finding a helper, and the load that stored the helper stored the position too.
        layoutParams.gravity = PluginUtil.mapAlignmentToGravity(adPositions.get(adId));
        // Setting the params again makes the view request a new layout, so a changed gravity is
        // applied at once.
        container.setLayoutParams(layoutParams);

        return container;
    }

    @NonNull
    private ViewGroup getWindowRootView() {
        Activity activity = UnityContextProvider.getActivity();

        // Use the decor view's root if it is a ViewGroup, otherwise the decor view itself.
        View decorViewRoot = activity.getWindow().getDecorView().getRootView();
        if (decorViewRoot instanceof ViewGroup) {
            return (ViewGroup) decorViewRoot;
        }

        return (ViewGroup) activity.getWindow().getDecorView();
    }

    /**
     * Only reaches an interstitial that has been loaded at least once, since loadInterstitial
     * creates the helper; for an unknown id the call does nothing.
     */
    void setInterstitialReloadAfterFailed(@NonNull String adId, boolean enable) {
        OxInterstitialAdHelper ad = interstitialAds.get(adId);
        if (ad != null) {
            ad.setReloadAfterFailed(enable);
        }
    }

    /**
     * Same rule as the interstitial version: no helper yet means the flag is dropped, not
     * remembered for a later load.
     */
    void setRewardedReloadAfterFailed(@NonNull String adId, boolean enable) {
        OxRewardedAdHelper ad = rewardedAds.get(adId);
        if (ad != null) {
            ad.setReloadAfterFailed(enable);
        }
    }

    /**
     * The annotated range allows 0 through 63 (0x3F).
     */
    public void setAllowedKeywordType(@IntRange(from = 0x00, to = 0x3F) int allowedKeywordType) {
        this.allowedKeywordType = allowedKeywordType;
    }

    public void setUacCampaign(@Nullable String uacCampaign) {
        this.uacCampaign = uacCampaign;
    }

    /**
     * Stores the caller's array reference itself, so later changes the caller makes to that array
     * are seen on the SDK's next read.
     */
    void setTopValuesConfig(double[] config) {
        topValuesConfig = config;
    }

    public void setEventLevel(int level) {
        eventLevel = level;
    }

    public void setDepthUserLevel(int level) {
        depthUserLevel = level;
    }

    public void setAdLtvMedium(double medium) {
        adLtvMedium = medium;
    }

    public void setAdLtvHigh(double high) {
        adLtvHigh = high;
    }

    public void setDaysOfNewUser(int days) {
        this.daysOfNewUser = days;
    }

    public void setDayCountSinceInstall(int days) {
        this.dayCountSinceInstall = days;
    }

    public void doNothing(String text) {
    }

    /**
     * Passes the provider's context instead of the activity and does no null check.
     */
    static int getCurrentMediationPlatform() {
        return OxAdSdkManager.getInstance().getMediationPlatform(UnityContextProvider.getContext());
    }

    /**
     * Without an activity the switch is dropped with only a log line and Unity gets no callback.
     */
    public void switchMediationPlatform(int platform) {
        Activity activity = UnityContextProvider.getActivity();
        if (activity == null) {
            Log.w("OxUnityAdManager", "switchMediationPlatform, current activity is null");
            return;
        }
        OxAdSdkManager.getInstance().switchMediationPlatform(activity, platform, new OnSdkInitializationListener() {
            @Override
            public void onInitializationComplete() {
                JSONObject json = new JSONObject();
                JsonHelper.putString(json, "type", "OnSdkInitializedCallback");
                // Unity receives the same OnSdkInitializedCallback message that initializeSdk
                // sends, with no field telling the two apart.
                sendCallback(json);
            }
        });
    }

    boolean shouldShowConsentDialog() {
        return OxAdSdkManager.getInstance().shouldShowConsentDialog();
    }

    public void showConsentDialog() {
        // The dialog work is posted to the UI thread and this returns at once; the user's choice
        // reaches Unity later as an OnGdpr message.
        PluginUtil.runOnUiThread(this::showConsentDialogNow);
    }

    public void showMediationDebugger() {
        // Posted to the UI thread, and it reads the current activity only when the runnable runs.
        PluginUtil.runOnUiThread(
                () -> OxAdSdkManager.getInstance().showMediationDebugger(UnityContextProvider.getActivity()));
    }

    /**
     * Needs a current activity; otherwise nothing is started, no callback is sent and the event
     * callback is not registered. The callback is set after initialize in the same call and keeps
     * this activity for Firebase logging of every later revenue event.
     */
    void initializeSdk() {
        Activity activity = UnityContextProvider.getActivity();
        if (activity == null) {
            Log.w("OxUnityAdManager", "initializeSdk, current activity is null");
            return;
        }

        OxAdSdkManager.getInstance()
                .initialize(activity, () -> {
                    JSONObject json = new JSONObject();
                    JsonHelper.putString(json, "type", "OnSdkInitializedCallback");
                    sendCallback(json);
                });

        OxAdSdkManager.getInstance().setAdEventCallback(new AdEventCallback() {
            /**
             * A revenue event also gives Unity a RevenueCheck message, sent from this thread before
             * the generic event is queued, and is logged to Firebase.
             */
            @Override
            public void onTrackEvent(@NonNull String eventName, @Nullable Bundle args) {
                // A null bundle is replaced by an empty one, so getDouble and the key loop below
                // need no null checks.
                Bundle params = args != null ? args : new Bundle();
                if ("Ad_Impression_Revenue".equals(eventName)) {
                    // Bundle.getDouble gives 0.0 when the key is missing or holds another type, so
                    // such an event still logs and reports 0.0.
                    double revenue = params.getDouble("revenue");
                    // String.valueOf switches to scientific notation below 0.001: 0.0125 becomes
                    // "0.0125" but 0.0001 becomes "1.0E-4", which is the text sent as
                    // string_revenue and s_revenue.
                    String revenueStr = String.valueOf(revenue);

                    Bundle bundle = new Bundle();
                    bundle.putDouble("double_revenue", revenue);
                    bundle.putString("string_revenue", revenueStr);
                    // Logged with the activity captured when initializeSdk ran, not the activity
                    // current at event time.
                    FirebaseLogger.logEvent(activity, "Ad_Imp_Revenue_Max_Android", bundle);

                    JSONObject json = new JSONObject();
                    JsonHelper.putString(json, "type", "RevenueCheck");
                    JsonHelper.putDouble(json, "d_revenue", revenue);
                    JsonHelper.putString(json, "s_revenue", revenueStr);
                    // Sent at once on the thread that reported the event, not through
                    // sendCallback, so it can reach Unity before messages still waiting in the
                    // pool, including the generic message for this same revenue event.
                    UnityPlayer.UnitySendMessage("PrilaRenCallbacks", "OnOxCallback", json.toString());
                }

                // The params travel as a JSON string inside the message.
                JSONObject paramsJson = new JSONObject();
                // Every Bundle key is copied; a value that JSONObject.put rejects is printed and
                // skipped while the other keys are still sent.
                for (String key : params.keySet()) {
                    try {
                        // JSONObject.wrap keeps numbers, booleans and strings typed and turns
                        // collections, arrays and maps into JSON arrays and objects.
                        paramsJson.put(key, JSONObject.wrap(params.get(key)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                JSONObject json = new JSONObject();
                JsonHelper.putString(json, "type", "OnAdEventCallback");
                JsonHelper.putString(json, "ad_event_key", eventName);
                // ad_event_params holds JSON as a string, so Unity parses it a second time; a
                // bundle with revenue 0.01 arrives as "{\"revenue\":0.01}".
                JsonHelper.putString(json, "ad_event_params", paramsJson.toString());
                sendCallback(json);
            }

            // Each getter below reads the manager's field at the moment the SDK calls it, not a
            // copy taken when this callback was built.
            @Override
            public double[] getTopValuesConfig() {
                return topValuesConfig;
            }

            @Override
            public int getEventLevel() {
                return eventLevel;
            }

            @Override
            public int getDepthUserLevel() {
                return depthUserLevel;
            }

            @Override
            public int getAllowedKeywordType() {
                return allowedKeywordType;
            }

            @Override
            public String getUacCampaign() {
                return uacCampaign;
            }

            @Override
            public double getAdLtvMedium() {
                return adLtvMedium;
            }

            @Override
            public double getAdLtvHigh() {
                return adLtvHigh;
            }

            @Override
            public int getDaysOfNewUser() {
                return daysOfNewUser;
            }

            @Override
            public int getDayCountSinceInstall() {
                return dayCountSinceInstall;
            }

            @NonNull
            @Override
            public OxAdjustTokens getAdjustTokens() {
                return adjustTokens;
            }
        });
    }

    /**
     * Runs on the UI thread through showConsentDialog. When the consent manager reports GDPR as
     * not supported it returns before showing anything, and Unity gets no OnGdpr message for that
     * call.
     */
    private void showConsentDialogNow() {
        Activity activity = UnityContextProvider.getActivity();
        if (activity == null) {
            Log.w("OxUnityAdManager", "showConsentDialog, current activity is null");
            return;
        }

        OxAdSdkConsentManager consentManager = OxAdSdkConsentManager.getInstance(activity);
        if (!consentManager.isSupportedGDPR()) {
            return;
        }

        // Added before showPrivacyDialog, so a listener is in place before the user can choose.
        consentManager.addStatusListener(new OxAdSdkConsentManager.ConsentStatusListener() {

            @Override
            public void onConsentAccept() {
                JSONObject json = new JSONObject();
                JsonHelper.putString(json, "type", "OnGdprAccept");
                sendCallback(json);
            }

            @Override
            public void onConsentReject() {
                JSONObject json = new JSONObject();
                JsonHelper.putString(json, "type", "OnGdprReject");
                sendCallback(json);
            }

            @Override
            public void onConsentUnknown() {
                JSONObject json = new JSONObject();
                JsonHelper.putString(json, "type", "OnGdprUnset");
                sendCallback(json);
            }
        });
        consentManager.showPrivacyDialog(activity);
    }

    /**
     * Dropped without a log line when there is no current activity; setGameLevel and setUserId
     * behave the same way.
     */
    public void setExtraParameter(String key, String value) {
        Activity activity = UnityContextProvider.getActivity();
        if (activity == null) {
            return;
        }
        OxAdSdkManager.getInstance().setExtraParameter(activity, key, value);
    }

    void setHasUserConsent(boolean hasUserConsent) {
        OxAdSdkManager.getInstance().setHasUserConsent(hasUserConsent, UnityContextProvider.getContext());
    }

    int getFrequencyOfEvent(int value) {
        return OxAdSdkManager.getInstance().getFrequencyOfEvent(value);
    }

    public void setMute(boolean mute) {
        OxAdSdkManager.getInstance().setMute(UnityContextProvider.getContext(), mute);
    }

    public void setGameLevel(int level) {
        Activity activity = UnityContextProvider.getActivity();
        if (activity == null) {
            return;
        }
        OxAdSdkManager.getInstance().setGameLevel(activity, level);
    }

    public String getSdkVersion() {
        return OxAdSdkManager.getInstance().getSdkVersion();
    }

    public void setUserId(String userId) {
        Activity activity = UnityContextProvider.getActivity();
        if (activity == null) {
            return;
        }
        OxAdSdkManager.getInstance().setUserId(activity, userId);
    }

    public void setDefaultMediationPlatform(int mediation) {
        OxAdSdkManager.getInstance().setDefaultMediationPlatform(mediation);
    }

    public void enableDebug(boolean enable) {
        OxAdSdkManager.getInstance().enableDebug(enable);
    }

    public boolean isDebugEnabled() {
        return OxAdSdkManager.getInstance().isDebugEnabled();
    }

    double getLtAdValue() {
        return OxAdSdkManager.getInstance().getLtAdValue();
    }

    /**
     * The event callback's getAdjustTokens returns whatever this last stored; before any call that
     * is null.
     */
    void setAdjustTokens(@NonNull OxAdjustTokens adjustTokens) {
        this.adjustTokens = adjustTokens;
    }

    /**
     * All work is posted to the UI thread, so this returns before loading starts. A banner already
     * ready is left alone: the early return skips both the reload and storing the new position, so
     * the position only changes on a load made while the banner is not ready.
     */
    void loadBanner(@NonNull String adId, int adPosition, @Nullable String extras) {
        PluginUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isBannerReady(adId)) {
                    return;
                }
                Activity activity = UnityContextProvider.getActivity();
                if (activity == null) {
                    Log.w("OxUnityAdManager", "loadBanner, current activity is null");
                    return;
                }
                OxBannerAdHelper bannerAd = bannerAds.get(adId);
                if (bannerAd == null) {
                    // Helper and listener are made once per ad id and reused by later loads, so
                    // each event is reported once rather than once per load.
                    bannerAd = OxBannerAdHelper.createAd(activity, adId);
                    bannerAd.setAdListener(new BannerAdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            JSONObject json = new JSONObject();
                            JsonHelper.putString(json, "ad_id", adId);
                            JsonHelper.putString(json, "type", "OnBannerLoadedCallback");
                            sendCallback(json);
                        }

                        @Override
                        public void onAdLoadFailed(String ad_unit_id, String error) {
                            super.onAdLoadFailed(ad_unit_id, error);
                            JSONObject json = new JSONObject();
                            JsonHelper.putString(json, "ad_id", adId);
                            JsonHelper.putString(json, "error", error);
                            JsonHelper.putString(json, "type", "OnBannerLoadFailedCallback");
                            sendCallback(json);
                        }

                        // Display events of banners send no message to Unity, unlike interstitials
                        // and rewarded ads.
                        @Override
                        public void onAdDisplayFailed(String ad_unit_id, String error) {
                            // Not used.
                        }

                        @Override
                        public void onAdDisplayed() {
                            // Not used.
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            JSONObject json = new JSONObject();
                            JsonHelper.putString(json, "ad_id", adId);
                            JsonHelper.putString(json, "type", "OnBannerClosedCallback");
                            sendCallback(json);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            JSONObject json = new JSONObject();
                            JsonHelper.putString(json, "ad_id", adId);
                            JsonHelper.putString(json, "type", "OnBannerOpenedCallback");
                            sendCallback(json);
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            JSONObject json = new JSONObject();
                            JsonHelper.putString(json, "ad_id", adId);
                            JsonHelper.putString(json, "type", "OnBannerClickedCallback");
                            sendCallback(json);
                        }

                        @Override
                        public void onAdExpanded() {
                            super.onAdExpanded();
                            JSONObject json = new JSONObject();
                            JsonHelper.putString(json, "ad_id", adId);
                            JsonHelper.putString(json, "type", "OnBannerExpandedCallback");
                            sendCallback(json);
                        }

                        @Override
                        public void onAdCollapsed() {
                            super.onAdCollapsed();
                            JSONObject json = new JSONObject();
                            JsonHelper.putString(json, "ad_id", adId);
                            JsonHelper.putString(json, "type", "OnBannerCollapsedCallback");
                            sendCallback(json);
                        }
                    });

                    bannerAds.put(adId, bannerAd);
                }
                // Stored before loadAd, so it is already present when a later show builds the
                // container.
                adPositions.put(adId, adPosition);
                bannerAd.loadAd(extras);
            }
        });
    }

    /**
     * Not posted to the UI thread: it reads bannerAds on the calling thread and returns false for
     * an id never loaded or already destroyed.
     */
    boolean isBannerReady(@NonNull String adId) {
        OxBannerAdHelper bannerAd = bannerAds.get(adId);
        return bannerAd != null && bannerAd.isReady();
    }

    void destroyBanner(@NonNull String adId) {
        PluginUtil.runOnUiThread(() -> destroyBannerNow(adId));
    }

    /**
     * Removes the helper, the position and the container for the id, so a later loadBanner starts
     * fresh and a later show builds a new container. Each step checks for null, so destroying an
     * unknown or already destroyed id does nothing.
     */
    private void destroyBannerNow(String adId) {
        OxBannerAdHelper ad = bannerAds.remove(adId);
        adPositions.remove(adId);
        if (ad != null) {
            ad.destroyAd();
        }
        ViewGroup bannerContainerView = adContainers.remove(adId);
        if (bannerContainerView != null) {
            // Taking the container off its parent also removes the ad view inside it from the
            // screen.
            ViewParent adParent = bannerContainerView.getParent();
            if (adParent instanceof ViewGroup) {
                ((ViewGroup) adParent).removeView(bannerContainerView);
            }
        }
    }

    void showBanner(@NonNull String adId, @Nullable String placement) {
        PluginUtil.runOnUiThread(() -> showBannerNow(adId, placement));
    }

    /**
     * Does nothing for an id never loaded. The ad is placed in the container before the container
     * is made visible, so one hidden by hideBanner becomes visible only after showAd has run.
     */
    private void showBannerNow(String adId, String placement) {
        OxBannerAdHelper ad = bannerAds.get(adId);
        if (ad == null) {
            return;
        }
        ViewGroup bannerContainerView = getOrCreateContainer(adId);
        ad.showAd(bannerContainerView, placement);
        bannerContainerView.setVisibility(View.VISIBLE);
    }

    void hideBanner(@NonNull String adId) {
        PluginUtil.runOnUiThread(() -> hideBannerNow(adId));
    }

    /**
     * The helper is told first; a container exists only after a show, so for an ad loaded but
     * never shown only the helper is hidden.
     */
    private void hideBannerNow(String adId) {
        OxBannerAdHelper ad = bannerAds.get(adId);
        if (ad == null) {
            return;
        }
        ad.hidAd();
        ViewGroup bannerContainerView = adContainers.get(adId);
        if (bannerContainerView == null) {
            return;
        }
        bannerContainerView.setVisibility(View.GONE);
    }

    void setBannerAutoRefresh(@NonNull String adId, boolean enable) {
        PluginUtil.runOnUiThread(() -> setBannerAutoRefreshNow(adId, enable));
    }

    /**
     * A no-op for an id not yet loaded; the setting is not kept for a later load.
     */
    private void setBannerAutoRefreshNow(String adId, boolean enable) {
        OxBannerAdHelper ad = bannerAds.get(adId);
        if (ad == null) {
            return;
        }
        if (enable) {
            ad.startAutoRefresh();
        } else {
            ad.stopAutoRefresh();
        }
    }

    public void setBannerExtraParameters(@NonNull String adId, @NonNull String key, @Nullable String value) {
        PluginUtil.runOnUiThread(() -> setBannerExtraParametersNow(adId, key, value));
    }

    /**
     * Only reaches an existing helper, so parameters set before the first loadBanner for the id
     * are dropped.
     */
    private void setBannerExtraParametersNow(@NonNull String adId, @NonNull String key, @Nullable String value) {
        OxBannerAdHelper bannerAd = bannerAds.get(adId);
        if (bannerAd != null) {
            bannerAd.setExtraParametersForMax(key, value);
        }
    }

    /**
     * Same flow as loadBanner: posted to the UI thread, skipped when already ready, and storing
     * the position in the shared adPositions map, so a banner and an MREC with the same id
     * overwrite each other's position.
     */
    void loadMrec(@NonNull String adId, int position, @Nullable String extras) {
        PluginUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isMrecReady(adId)) {
                    return;
                }
                Activity activity = UnityContextProvider.getActivity();
                if (activity == null) {
                    Log.w("OxUnityAdManager", "loadMRec, current activity is null");
                    return;
                }
                OxMrecAdHelper mrecAd = mrecAds.get(adId);
                if (mrecAd == null) {
                    // Made once per id with its listener, like the banner helper, and reused by
                    // later loads.
                    mrecAd = OxMrecAdHelper.createAd(activity, adId);
                    mrecAd.setAdListener(new MrecAdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            JSONObject json = new JSONObject();
                            JsonHelper.putString(json, "ad_id", adId);
                            JsonHelper.putString(json, "type", "OnMRecLoadedCallback");
                            sendCallback(json);
                        }

                        @Override
                        public void onAdLoadFailed(String ad_unit_id, String error) {
                            super.onAdLoadFailed(ad_unit_id, error);
                            JSONObject json = new JSONObject();
                            JsonHelper.putString(json, "ad_id", adId);
                            JsonHelper.putString(json, "error", error);
                            JsonHelper.putString(json, "type", "OnMRecLoadFailedCallback");
                            sendCallback(json);
                        }

                        // As with banners, display events of MRECs send no message to Unity.
                        @Override
                        public void onAdDisplayFailed(String ad_unit_id, String error) {
                            // Not used.
                        }

                        @Override
                        public void onAdDisplayed() {
                            // Not used.
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            JSONObject json = new JSONObject();
                            JsonHelper.putString(json, "ad_id", adId);
                            JsonHelper.putString(json, "type", "OnMRecClosedCallback");
                            sendCallback(json);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            JSONObject json = new JSONObject();
                            JsonHelper.putString(json, "ad_id", adId);
                            JsonHelper.putString(json, "type", "OnMRecOpenedCallback");
                            sendCallback(json);
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            JSONObject json = new JSONObject();
                            JsonHelper.putString(json, "ad_id", adId);
                            JsonHelper.putString(json, "type", "OnMRecClickedCallback");
                            sendCallback(json);
                        }

                        @Override
                        public void onAdExpanded() {
                            super.onAdExpanded();
                            JSONObject json = new JSONObject();
                            JsonHelper.putString(json, "ad_id", adId);
                            JsonHelper.putString(json, "type", "OnMRecExpandedCallback");
                            sendCallback(json);
                        }

                        @Override
                        public void onAdCollapsed() {
                            super.onAdCollapsed();
                            JSONObject json = new JSONObject();
                            JsonHelper.putString(json, "ad_id", adId);
                            JsonHelper.putString(json, "type", "OnMRecCollapsedCallback");
                            sendCallback(json);
                        }
                    });

                    mrecAds.put(adId, mrecAd);
                }
                adPositions.put(adId, position);
                mrecAd.loadAd(extras);
            }
        });
    }

    /**
     * Reads mrecAds on the calling thread, like isBannerReady, and is false for any id without a
     * loaded helper.
     */
    boolean isMrecReady(@NonNull String adId) {
        OxMrecAdHelper mrecAd = mrecAds.get(adId);
        return mrecAd != null && mrecAd.isReady();
    }

    void destroyMrec(@NonNull String adId) {
        PluginUtil.runOnUiThread(() -> destroyMrecNow(adId));
    }

    /**
     * Because adContainers and adPositions are shared with banners, destroying an MREC id also
     * removes a banner container and position stored under the same id.
     */
    private void destroyMrecNow(String adId) {
        OxMrecAdHelper ad = mrecAds.remove(adId);
        adPositions.remove(adId);
        if (ad != null) {
            ad.destroyAd();
        }
        ViewGroup mrecContainerView = adContainers.remove(adId);
        if (mrecContainerView != null) {
            ViewParent adParent = mrecContainerView.getParent();
            if (adParent instanceof ViewGroup) {
                ((ViewGroup) adParent).removeView(mrecContainerView);
            }
        }
    }

    void showMrec(@NonNull String adId, @Nullable String placement) {
        PluginUtil.runOnUiThread(() -> showMrecNow(adId, placement));
    }

    /**
     * Same order as showBannerNow: lookup, lazy container, showAd, then VISIBLE.
     */
    private void showMrecNow(String adId, String placement) {
        OxMrecAdHelper ad = mrecAds.get(adId);
        if (ad == null) {
            return;
        }
        ViewGroup mrecContainerView = getOrCreateContainer(adId);
        ad.showAd(mrecContainerView, placement);
        mrecContainerView.setVisibility(View.VISIBLE);
    }

    void hideMrec(@NonNull String adId) {
        PluginUtil.runOnUiThread(() -> hideMrecNow(adId));
    }

    /**
     * Hides the helper, then sets the container to GONE if a show ever created one.
     */
    private void hideMrecNow(String adId) {
        OxMrecAdHelper ad = mrecAds.get(adId);
        if (ad == null) {
            return;
        }
        ad.hidAd();
        ViewGroup mrecContainerView = adContainers.get(adId);
        if (mrecContainerView == null) {
            return;
        }
        mrecContainerView.setVisibility(View.GONE);
    }

    void setMrecAutoRefresh(@NonNull String adId, boolean enable) {
        PluginUtil.runOnUiThread(() -> setMrecAutoRefreshNow(adId, enable));
    }

    /**
     * Has no effect for an id not yet loaded, and the choice is not kept for later.
     */
    private void setMrecAutoRefreshNow(String adId, boolean enable) {
        OxMrecAdHelper ad = mrecAds.get(adId);
        if (ad == null) {
            return;
        }
        if (enable) {
            ad.startAutoRefresh();
        } else {
            ad.stopAutoRefresh();
        }
    }

    public void setMrecExtraParameters(@NonNull String adId, @NonNull String key, @Nullable String value) {
        PluginUtil.runOnUiThread(() -> setMrecExtraParametersNow(adId, key, value));
    }

    private void setMrecExtraParametersNow(@NonNull String adId, @NonNull String key, @Nullable String value) {
        OxMrecAdHelper mrecAd = mrecAds.get(adId);
        if (mrecAd != null) {
            mrecAd.setExtraParametersForMax(key, value);
        }
    }

    /**
     * Unlike banners and MRECs this runs on the caller's thread without posting, relying on
     * interstitialAds being synchronized. A ready ad is not reloaded, and without an activity
     * nothing is created.
     */
    void loadInterstitial(@NonNull String adId, @Nullable String extras) {
        if (isInterstitialReady(adId)) {
            return;
        }
        Activity activity = UnityContextProvider.getActivity();
        if (activity == null) {
            Log.w("OxUnityAdManager", "loadInterstitial, current activity is null");
            return;
        }
        OxInterstitialAdHelper interstitialAd = interstitialAds.get(adId);
        if (interstitialAd == null) {
            interstitialAd = OxInterstitialAdHelper.createAd(activity, adId);
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    JSONObject json = new JSONObject();
                    JsonHelper.putString(json, "ad_id", adId);
                    JsonHelper.putString(json, "type", "OnInterstitialLoadedCallback");
                    sendCallback(json);
                }

                @Override
                public void onAdLoadFailed(String ad_unit_id, String error) {
                    super.onAdLoadFailed(ad_unit_id, error);
                    JSONObject json = new JSONObject();
                    JsonHelper.putString(json, "ad_id", adId);
                    JsonHelper.putString(json, "error", error);
                    JsonHelper.putString(json, "type", "OnInterstitialLoadFailedCallback");
                    sendCallback(json);
                }

                // Display failures are reported for interstitials with the SDK's error text,
                // unlike banners and MRECs.
                @Override
                public void onAdDisplayFailed(String ad_unit_id, String error) {
                    super.onAdDisplayFailed(ad_unit_id, error);
                    JSONObject json = new JSONObject();
                    JsonHelper.putString(json, "ad_id", adId);
                    JsonHelper.putString(json, "error", error);
                    JsonHelper.putString(json, "type", "OnInterstitialDisplayFailedCallback");
                    sendCallback(json);
                }

                @Override
                public void onAdDisplayed() {
                    super.onAdDisplayed();
                    JSONObject json = new JSONObject();
                    JsonHelper.putString(json, "ad_id", adId);
                    JsonHelper.putString(json, "type", "OnInterstitialDisplayedCallback");
                    sendCallback(json);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    JSONObject json = new JSONObject();
                    JsonHelper.putString(json, "ad_id", adId);
                    JsonHelper.putString(json, "type", "OnInterstitialClosedCallback");
                    sendCallback(json);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    JSONObject json = new JSONObject();
                    JsonHelper.putString(json, "ad_id", adId);
                    JsonHelper.putString(json, "type", "OnInterstitialOpenedCallback");
                    sendCallback(json);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    JSONObject json = new JSONObject();
                    JsonHelper.putString(json, "ad_id", adId);
                    JsonHelper.putString(json, "type", "OnInterstitialClickedCallback");
                    sendCallback(json);
                }
            });

            interstitialAds.put(adId, interstitialAd);
        }
        // Every call that passes the checks above starts a load, including one made after a failed
        // load.
        interstitialAd.loadAd(extras);
    }

    boolean isInterstitialReady(@NonNull String adId) {
        OxInterstitialAdHelper interstitialAd = interstitialAds.get(adId);
        return interstitialAd != null && interstitialAd.isReady();
    }

    /**
     * Runs on the caller's thread and does not check isReady; for an unknown id nothing happens
     * and Unity gets no callback.
     */
    void showInterstitial(@NonNull String adId, @Nullable String placement) {
        OxInterstitialAdHelper ad = interstitialAds.get(adId);
        if (ad != null) {
            ad.showAd(placement);
        }
    }

    public void setInterstitialExtraParameters(@NonNull String adId, @NonNull String key, @Nullable String value) {
        PluginUtil.runOnUiThread(() -> setInterstitialExtraParametersNow(adId, key, value));
    }

    /**
     * Posted to the UI thread even though loads run on the caller's thread; an id with no helper
     * yet drops the parameter.
     */
    private void setInterstitialExtraParametersNow(@NonNull String adId, @NonNull String key, @Nullable String value) {
        OxInterstitialAdHelper interstitialAd = interstitialAds.get(adId);
        if (interstitialAd != null) {
            interstitialAd.setExtraParametersForMax(key, value);
        }
    }

    void destroyInterstitial(@NonNull String adId) {
        PluginUtil.runOnUiThread(() -> destroyInterstitialNow(adId));
    }

    /**
     * Only the helper is removed; interstitials have no container or position to clean up. A later
     * loadInterstitial builds a new helper and listener.
     */
    private void destroyInterstitialNow(String adId) {
        OxInterstitialAdHelper ad = interstitialAds.remove(adId);
        if (ad != null) {
            ad.destroyAd();
        }
    }

    /**
     * Same flow as loadInterstitial, on the caller's thread, skipping a ready ad and needing a
     * current activity.
     */
    void loadRewarded(@NonNull String adId, @Nullable String extras) {
        if (isRewardedReady(adId)) {
            return;
        }
        Activity activity = UnityContextProvider.getActivity();
        if (activity == null) {
            Log.w("OxUnityAdManager", "loadRv, current activity is null");
            return;
        }
        OxRewardedAdHelper rewardedAd = rewardedAds.get(adId);
        if (rewardedAd == null) {
            rewardedAd = OxRewardedAdHelper.createAd(activity, adId);
            rewardedAd.setAdListener(new RewardedAdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    JSONObject json = new JSONObject();
                    JsonHelper.putString(json, "ad_id", adId);
                    JsonHelper.putString(json, "type", "OnRvLoadedCallback");
                    sendCallback(json);
                }

                @Override
                public void onAdLoadFailed(String ad_unit_id, String error) {
                    super.onAdLoadFailed(ad_unit_id, error);
                    JSONObject json = new JSONObject();
                    JsonHelper.putString(json, "ad_id", adId);
                    JsonHelper.putString(json, "error", error);
                    JsonHelper.putString(json, "type", "OnRvLoadFailedCallback");
                    sendCallback(json);
                }

                @Override
                public void onAdDisplayFailed(String ad_unit_id, String error) {
                    super.onAdDisplayFailed(ad_unit_id, error);
                    JSONObject json = new JSONObject();
                    JsonHelper.putString(json, "ad_id", adId);
                    JsonHelper.putString(json, "error", error);
                    JsonHelper.putString(json, "type", "OnRvDisplayFailedCallback");
                    sendCallback(json);
                }

                @Override
                public void onAdDisplayed() {
                    super.onAdDisplayed();
                    JSONObject json = new JSONObject();
                    JsonHelper.putString(json, "ad_id", adId);
                    JsonHelper.putString(json, "type", "OnRvDisplayedCallback");
                    sendCallback(json);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    JSONObject json = new JSONObject();
                    JsonHelper.putString(json, "ad_id", adId);
                    JsonHelper.putString(json, "type", "OnRvClosedCallback");
                    sendCallback(json);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    JSONObject json = new JSONObject();
                    JsonHelper.putString(json, "ad_id", adId);
                    JsonHelper.putString(json, "type", "OnRvOpenedCallback");
                    sendCallback(json);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    JSONObject json = new JSONObject();
                    JsonHelper.putString(json, "ad_id", adId);
                    JsonHelper.putString(json, "type", "OnRvClickedCallback");
                    sendCallback(json);
                }

                @Override
                public void onRewardedVideoStarted() {
                    // Not used.
                }

                @Override
                public void onUserRewarded(RewardInfo reward) {
                    super.onUserRewarded(reward);
                    JSONObject json = new JSONObject();
                    JsonHelper.putString(json, "ad_id", adId);
                    JsonHelper.putString(json, "reward_label", reward.getType());
                    JsonHelper.putInt(json, "reward_amount", reward.getAmount());
                    JsonHelper.putString(json, "type", "OnRvRewardedCallback");
                    sendCallback(json);
                }

                @Override
                public void onRewardedVideoCompleted() {
                    // Not used.
                }
            });
            rewardedAds.put(adId, rewardedAd);
        }
        // Starts a load each time the checks above pass, reusing the helper made on the first
        // call.
        rewardedAd.loadAd(extras);
    }

    boolean isRewardedReady(@NonNull String adId) {
        OxRewardedAdHelper rewardedAd = rewardedAds.get(adId);
        return rewardedAd != null && rewardedAd.isReady();
    }

    /**
     * Runs on the caller's thread without an isReady check; an unknown id is ignored.
     */
    void showRewarded(@NonNull String adId, @Nullable String placement) {
        OxRewardedAdHelper ad = rewardedAds.get(adId);
        if (ad != null) {
            ad.showAd(placement);
        }
    }

    public void setRewardedExtraParameters(@NonNull String adId, @NonNull String key, @Nullable String value) {
        PluginUtil.runOnUiThread(() -> setRewardedExtraParametersNow(adId, key, value));
    }

    private void setRewardedExtraParametersNow(@NonNull String adId, @NonNull String key, @Nullable String value) {
        OxRewardedAdHelper rewardedAd = rewardedAds.get(adId);
        if (rewardedAd != null) {
            rewardedAd.setExtraParametersForMax(key, value);
        }
    }

    void destroyRewarded(@NonNull String adId) {
        PluginUtil.runOnUiThread(() -> destroyRewardedNow(adId));
    }

    private void destroyRewardedNow(String adId) {
        // Removing the helper means the next loadRewarded creates a fresh helper and listener for
        // the id.
        OxRewardedAdHelper ad = rewardedAds.remove(adId);
        if (ad != null) {
            ad.destroyAd();
        }
    }

    /**
     * Looks the id up in banners, MRECs, interstitials and rewarded ads in that order and tells
     * only the first helper found; an id found in none of the maps is ignored. Runs on the
     * caller's thread for every format.
     */
    void notifyClientShowingLimitation(@NonNull String adId, @Nullable String placement, @NonNull String reason) {
        OxBannerAdHelper bannerAd = bannerAds.get(adId);
        if (bannerAd != null) {
            bannerAd.onClientShowingLimitation(placement, reason);
            return;
        }
        OxMrecAdHelper mrecAd = mrecAds.get(adId);
        if (mrecAd != null) {
            mrecAd.onClientShowingLimitation(placement, reason);
            return;
        }
        OxInterstitialAdHelper interstitialAd = interstitialAds.get(adId);
        if (interstitialAd != null) {
            interstitialAd.onClientShowingLimitation(placement, reason);
            return;
        }
        OxRewardedAdHelper rewardedAd = rewardedAds.get(adId);
        if (rewardedAd != null) {
            rewardedAd.onClientShowingLimitation(placement, reason);
        }
    }

    /**
     * Builds the single thread of callbackExecutor, named so its work is easy to spot in thread
     * dumps and logs.
     */
    private static class SharedThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Ox-Unity-Plugin:shared-thread");
            // A daemon thread does not keep the VM from exiting while the pool sits idle.
            thread.setDaemon(true);
            thread.setPriority(Thread.MAX_PRIORITY);
            // Logs any exception that escapes the thread instead of leaving it to the default
            // handler.
            thread.setUncaughtExceptionHandler(
                    (t, e) -> Log.e("OxUnityAdManager", "Caught unhandled exception", e));
            return thread;
        }
    }
}
