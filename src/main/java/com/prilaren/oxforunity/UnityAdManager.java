/*
 * Receives calls from Unity, keeps one mediation ad object per id for banners, MRECs,
 * interstitials and rewarded videos, and reports ad events back to Unity as JSON sent to the
 * PrilaRenCallbacks object's OnOxCallback method. Most Unity-facing methods hand their work to
 * ViewUtils.runOnUiThread, where a private *Internal counterpart reads or updates the per-kind
 * maps and calls the ad. Show, hide and pause do nothing until a load call has created the ad for
 * that id. Banner and MREC views sit in per-id FrameLayouts inside one shared root FrameLayout
 * laid over the activity's content, placed by the gravity code given at load. initializeSdk
 * registers the event sink that forwards tracking events and supplies the top-values and
 * event-level settings to the mediation layer.
 */
package com.prilaren.oxforunity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import ads.mediation.AdEventSink;
import ads.mediation.AdsManager;
import ads.mediation.InitializationListener;
import ads.analytics.FirebaseLogger;
import ads.mediation.banner.BannerAd;
import ads.mediation.banner.BannerAdAdapter;
import ads.core.AdBase;
import consent.ConsentStatusProvider;
import ads.interstitial.InterstitialAdBase;
import ads.interstitial.InterstitialAdListener;
import app.ads.mrec.BaseMrecAd;
import app.ads.mrec.MrecCallback;
import ads.rewarded.RewardInfo;
import ads.rewarded.RewardedAdHelper;
import ads.rewarded.RewardedAdListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * Bridge between Unity and the ad mediation layer. Each ad is keyed by an id string, with one ad
 * object and one listener per id and kind until its destroy call. The load, show, hide, pause and
 * destroy paths change the maps only on the UI thread, through ViewUtils.runOnUiThread.
 */
public class UnityAdManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to threads that skip the lock.
     */
    private static volatile UnityAdManager instance;

    /**
     * Delivers callbacks to Unity off the caller's thread. With one worker thread, callbacks reach
     * Unity in the order they were queued.
     */
    static final private ScheduledThreadPoolExecutor sharedExecutor = new ScheduledThreadPoolExecutor(1, new SharedThreadFactory());

    //region interstitial
    private final Map<String, InterstitialAdBase> interstitialAds = new ConcurrentHashMap<>();
    //endregion

    //region rewarded video
    private final Map<String, RewardedAdHelper> rewardedAds = new ConcurrentHashMap<>();
    //endregion

    //region banner
    private final Map<String, BannerAd> bannerAds = new ConcurrentHashMap<>();
    /**
     * Banners and MRECs share adContainers and adGravities below, so an id used for both kinds
     * shares one container and one gravity entry.
     */
    private final Map<String, BaseMrecAd> mrecAds = new ConcurrentHashMap<>();
    /**
     * Per-id child FrameLayouts of rootContainer; a plain HashMap, read and written only from the
     * show, hide and destroy paths that run on the UI thread.
     */
    private final Map<String, ViewGroup> adContainers = new HashMap<>();
    /**
     * Gravity codes from the latest load call per id, turned into Gravity flags by
     * ViewUtils.toGravity each time the container is shown; hide keeps the entry and destroy
     * removes it.
     */
    private final Map<String, Integer> adGravities = new HashMap<>();
    /**
     * Created by getAdContainer on the first banner or MREC show and reused for every later show.
     */
    private FrameLayout rootContainer;
    //endregion

    private double[] topValuesConfig = new double[]{0.4, 0.3, 0.2, 0.1};
    /**
     * Handed to the mediation layer through AdEventSink.getEventLevel. It stays 1 until
     * setEventLevel is called.
     */
    private int eventLevel = 1;

    /**
     * Private so getInstance is the only way to obtain the shared instance.
     */
    private UnityAdManager() {
    }

    /**
     * Removes the banner from every per-id map, resets it and detaches its container, so a later
     * loadBanner with this id builds a new ad and listener and a later show builds a new
     * container; an unknown id changes nothing.
     */
    private void destroyBannerInternal(String id) {
        BannerAd ad = bannerAds.remove(id);
        adGravities.remove(id);
        if (ad != null)
            ad.reset();

        ViewGroup adContainer = adContainers.remove(id);
        if (adContainer != null && rootContainer != null)
            rootContainer.removeView(adContainer);
    }

    /**
     * Removing from the map before reset makes isInterstitialReady report false at once and makes
     * the next load create a fresh ad and listener.
     */
    private void destroyInterstitialInternal(String id) {
        InterstitialAdBase ad = interstitialAds.remove(id);
        if (ad != null)
            ad.reset();
    }

    /**
     * Same teardown as destroyBannerInternal for the MREC map; because adGravities and
     * adContainers are shared, it also clears any banner state kept under the same id.
     */
    private void destroyMRecInternal(String id) {
        BaseMrecAd ad = mrecAds.remove(id);
        adGravities.remove(id);
        if (ad != null)
            ad.reset();

        ViewGroup adContainer = adContainers.remove(id);
        if (adContainer != null && rootContainer != null)
            rootContainer.removeView(adContainer);
    }

    private void destroyRewardedVideoInternal(String id) {
        RewardedAdHelper ad = rewardedAds.remove(id);
        if (ad != null)
            ad.reset();
    }

    /**
     * An id with no banner is ignored; otherwise the flag picks pause or resume on the ad.
     */
    private void setBannerPausedInternal(String id, boolean paused) {
        BannerAd ad = bannerAds.get(id);
        if (ad == null)
            return;

        if (paused) {
            ad.pause();
        } else {
            ad.resume();
        }
    }

    private void setMRecPausedInternal(String id, boolean paused) {
        BaseMrecAd ad = mrecAds.get(id);
        if (ad == null)
            return;

        if (paused) {
            ad.pause();
        } else {
            ad.resume();
        }
    }

    /**
     * Calls release on the ad and sets its container GONE so it takes no layout space, while the
     * ad and container stay in their maps for showBanner to reuse under the same id.
     */
    private void hideBannerInternal(String id) {
        BannerAd ad = bannerAds.get(id);
        if (ad == null)
            return;

        ad.release();

        ViewGroup adContainer = adContainers.get(id);
        // A banner that was loaded but never shown has no container yet, so only release runs.
        if (adContainer == null)
            return;

        adContainer.setVisibility(View.GONE);
    }

    /**
     * Mirror of hideBannerInternal for MRECs, using the shared container map.
     */
    private void hideMRecInternal(String id) {
        BaseMrecAd ad = mrecAds.get(id);
        if (ad == null)
            return;

        ad.release();

        ViewGroup adContainer = adContainers.get(id);
        if (adContainer == null)
            return;

        adContainer.setVisibility(View.GONE);
    }

    /**
     * Runs on the UI thread through loadInterstitial; with no current activity it logs and returns
     * before any ad exists, so Unity gets no load callback for that attempt.
     */
    private void loadInterstitialInternal(String id, String placement) {
        // An ad that is already loaded is left alone, so repeated load requests send no new
        // callback.
        if (isInterstitialReady(id)) {
            return;
        }

        Activity activity = UnityContextProvider.getActivity();
        if (activity == null) {
            Log.w("OxUnityAdManager", "loadInterstitial, current activity is null");
            return;
        }

        // The ad and its listener are made once per id. Later calls only call load again with the
        // given placement.
        InterstitialAdBase ad = interstitialAds.get(id);
        if (ad == null) {
            ad = InterstitialAdBase.create(activity, id);
            // Each listener method calls super first, then queues a payload with ad_id and a type
            // string; failure events add the message under error, and the code is not sent.
            ad.setListener(new InterstitialAdListener() {
                @Override
                public void onClicked() {
                    super.onClicked();
                    Map<String, Object> map = new HashMap<>(2);
                    map.put("ad_id", id);
                    map.put("type", "OnInterstitialClickedCallback");
                    sendCallback(map);
                }

                @Override
                public void onClosed() {
                    super.onClosed();
                    Map<String, Object> map = new HashMap<>(2);
                    map.put("ad_id", id);
                    map.put("type", "OnInterstitialClosedCallback");
                    sendCallback(map);
                }

                // A not-ready show attempt reaches Unity as a display failure.
                @Override
                public void onNotReady(String code, String message) {
                    super.onNotReady(code, message);
                    Map<String, Object> map = new HashMap<>(3);
                    map.put("ad_id", id);
                    map.put("type", "OnInterstitialDisplayFailedCallback");
                    map.put("error", message);
                    sendCallback(map);
                }

                // onAlreadyShown is reported to Unity as the displayed event.
                @Override
                public void onAlreadyShown() {
                    super.onAlreadyShown();
                    Map<String, Object> map = new HashMap<>(2);
                    map.put("ad_id", id);
                    map.put("type", "OnInterstitialDisplayedCallback");
                    sendCallback(map);
                }

                @Override
                public void onLoadFailed(String code, String message) {
                    super.onLoadFailed(code, message);
                    Map<String, Object> map = new HashMap<>(3);
                    map.put("ad_id", id);
                    map.put("type", "OnInterstitialLoadFailedCallback");
                    map.put("error", message);
                    sendCallback(map);
                }

                @Override
                public void onLoadSuccess() {
                    super.onLoadSuccess();
                    Map<String, Object> map = new HashMap<>(2);
                    map.put("ad_id", id);
                    map.put("type", "OnInterstitialLoadedCallback");
                    sendCallback(map);
                }
            });
            interstitialAds.put(id, ad);
        }

        // Runs on every request that finds the ad not ready, including right after creation; the
        // placement is given per load, not fixed when the ad is created.
        ad.load(placement);
    }

    /**
     * Same flow as loadInterstitialInternal, with the rewarded-only started, completed and
     * rewarded events added to the listener.
     */
    private void loadRewardedVideoInternal(String id, String placement) {
        if (isRewardedVideoReady(id)) {
            return;
        }

        Activity activity = UnityContextProvider.getActivity();
        if (activity == null) {
            Log.w("OxUnityAdManager", "loadRv, current activity is null");
            return;
        }

        RewardedAdHelper ad = rewardedAds.get(id);
        if (ad == null) {
            ad = RewardedAdHelper.create(activity, id);
            ad.setListener(new RewardedAdListener() {
                @Override
                public void onClicked() {
                    super.onClicked();
                    Map<String, Object> map = new HashMap<>(2);
                    map.put("ad_id", id);
                    map.put("type", "OnRvClickedCallback");
                    sendCallback(map);
                }

                @Override
                public void onClosed() {
                    super.onClosed();
                    Map<String, Object> map = new HashMap<>(2);
                    map.put("ad_id", id);
                    map.put("type", "OnRvClosedCallback");
                    sendCallback(map);
                }

                @Override
                public void onNotReady(String code, String message) {
                    super.onNotReady(code, message);
                    Map<String, Object> map = new HashMap<>(3);
                    map.put("ad_id", id);
                    map.put("type", "OnRvDisplayFailedCallback");
                    map.put("error", message);
                    sendCallback(map);
                }

                @Override
                public void onAlreadyShown() {
                    super.onAlreadyShown();
                    Map<String, Object> map = new HashMap<>(2);
                    map.put("ad_id", id);
                    map.put("type", "OnRvDisplayedCallback");
                    sendCallback(map);
                }

                @Override
                public void onLoadFailed(String code, String message) {
                    super.onLoadFailed(code, message);
                    Map<String, Object> map = new HashMap<>(3);
                    map.put("ad_id", id);
                    map.put("type", "OnRvLoadFailedCallback");
                    map.put("error", message);
                    sendCallback(map);
                }

                @Override
                public void onLoadSuccess() {
                    super.onLoadSuccess();
                    Map<String, Object> map = new HashMap<>(2);
                    map.put("ad_id", id);
                    map.put("type", "OnRvLoadedCallback");
                    sendCallback(map);
                }

                @Override
                public void onVideoCompleted() {
                    super.onVideoCompleted();
                    Map<String, Object> map = new HashMap<>(2);
                    map.put("ad_id", id);
                    map.put("type", "OnRvCompletedCallback");
                    sendCallback(map);
                }

                @Override
                public void onVideoStarted() {
                    super.onVideoStarted();
                    Map<String, Object> map = new HashMap<>(2);
                    map.put("ad_id", id);
                    map.put("type", "OnRvStartedCallback");
                    sendCallback(map);
                }

                @Override
                public void onRewardEarned(RewardInfo r) {
                    super.onRewardEarned(r);
                    Map<String, Object> map = new HashMap<>(4);
                    map.put("ad_id", id);
                    map.put("type", "OnRvRewardedCallback");
                    // The reward's type goes out under reward_label and its amount under
                    // reward_amount, next to ad_id.
                    map.put("reward_label", r.getType());
                    map.put("reward_amount", r.getAmount());
                    sendCallback(map);
                }
            });
            rewardedAds.put(id, ad);
        }

        ad.load(placement);
    }

    /**
     * Needs a prior loadBanner for this id, otherwise nothing happens and no callback is sent.
     * getAdContainer builds or reuses the container and applies the stored gravity before the ad
     * is placed in it, and the container is made visible after show, which undoes an earlier hide.
     */
    private void showBannerInternal(String id, String placement) {
        BannerAd ad = bannerAds.get(id);
        if (ad == null) {
            return;
        }

        ViewGroup adContainer = getAdContainer(id);
        ad.show(adContainer, placement);
        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Readiness is not checked here; a show on an ad that is not ready is left to the ad itself.
     */
    private void showInterstitialInternal(String id, String placement) {
        InterstitialAdBase ad = interstitialAds.get(id);
        if (ad != null) {
            ad.show(placement);
        }
    }

    /**
     * Same steps as showBannerInternal for MRECs.
     */
    private void showMRecInternal(String id, String placement) {
        BaseMrecAd ad = mrecAds.get(id);
        if (ad == null) {
            return;
        }

        ViewGroup adContainer = getAdContainer(id);
        ad.show(adContainer, placement);
        adContainer.setVisibility(View.VISIBLE);
    }

    private void showRewardedVideoInternal(String id, String placement) {
        RewardedAdHelper ad = rewardedAds.get(id);
        if (ad != null) {
            ad.show(placement);
        }
    }

    /**
     * Copies every bundle key into a map and serializes it, so the result is a JSON object string;
     * initializeSdk places it as a string value inside another JSON payload, which Unity must
     * parse a second time.
     */
    private static String bundleToJson(Bundle bundle) {
        Map<String, Object> map = new HashMap<>(bundle.keySet().size());
        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }
        return toJson(map);
    }

    /**
     * Builds a new Gson per call with default settings, so a Double such as 0.5 is written as the
     * number 0.5 and a String is quoted.
     */
    private static String toJson(Map<String, Object> map) {
        return new Gson().toJson(map);
    }

    /**
     * Must run on the UI thread with a current activity, since it creates views and adds them to
     * that activity. The first call adds a full-screen, non-clickable root FrameLayout over the
     * content, and each id then gets one wrap-content child; the cast below holds because every
     * container is added to that FrameLayout root.
     */
    private ViewGroup getAdContainer(String id) {
        Activity activity = UnityContextProvider.getActivity();
        if (rootContainer == null) {
            rootContainer = new FrameLayout(activity);
            rootContainer.setClickable(false);
            activity.addContentView(rootContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        ViewGroup container = adContainers.get(id);
        if (container == null) {
            container = new FrameLayout(activity);
            container.setClickable(false);
            rootContainer.addView(container,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            adContainers.put(id, container);
        }

        // Gravity is applied on every show, not only on creation, so a gravity stored by a later
        // load takes effect at the next show; an id with no stored gravity passes null, which maps
        // to bottom-center.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        lp.gravity = ViewUtils.toGravity(adGravities.get(id));
        // Setting the params again makes the container lay out with the new gravity.
        container.setLayoutParams(lp);
        return container;
    }

    /**
     * Serialization happens inside the queued task on the executor thread, so a caller must not
     * change the map after passing it in; each caller here builds a fresh map.
     */
    private static void sendCallback(Map<String, Object> map) {
        sharedExecutor.execute(() -> UnityPlayer.UnitySendMessage("PrilaRenCallbacks", "OnOxCallback", toJson(map)));
    }

    /**
     * Double-checked lazy singleton: the unlocked check avoids locking once the instance exists,
     * and the second check, under the lock on AdsManager.class, stops two threads from each
     * creating one.
     */
    public static UnityAdManager getInstance() {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null) {
                    instance = new UnityAdManager();
                }
            }
        }

        return instance;
    }

    /**
     * Queries the mediation layer with the context from UnityContextProvider, not the activity.
     */
    static int getCurrentMediationPlatform() {
        return AdsManager.getInstance().getMediationPlatform(UnityContextProvider.getContext());
    }

    /**
     * False both when no ad was ever created for the id and when the ad reports it is not ready.
     */
    boolean isRewardedVideoReady(String id) {
        RewardedAdHelper ad = rewardedAds.get(id);
        return ad != null && ad.isReady();
    }

    /**
     * Queued on the UI thread, so the Unity caller returns before the show is attempted.
     */
    void showRewardedVideo(String id, String placement) {
        ViewUtils.runOnUiThread(() -> showRewardedVideoInternal(id, placement));
    }

    /**
     * Reports completion with the same OnSdkInitializedCallback type that initializeSdk's
     * initialization listener sends.
     */
    public void switchMediationPlatform(int platform) {
        // Without a current activity it logs and returns, and no initialized callback is sent.
        Activity activity = UnityContextProvider.getActivity();
        if (activity == null) {
            Log.w("OxUnityAdManager", "switchMediationPlatform, current activity is null");
            return;
        }

        AdsManager.getInstance().switchMediationPlatform(activity, platform, new InitializationListener() {
            @Override
            public void onInitializationComplete() {
                Map<String, Object> map = new HashMap<>(1);
                map.put("type", "OnSdkInitializedCallback");
                sendCallback(map);
            }
        });
    }

    /**
     * Unlike the other loaders, the whole body runs inline in this Runnable on the UI thread: it
     * skips a ready banner, creates the ad and listener once per id, records the gravity and then
     * loads.
     */
    void loadBanner(String id, int gravity, String placement) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isBannerReady(id)) {
                    return;
                }

                Activity activity = UnityContextProvider.getActivity();
                if (activity == null) {
                    Log.w("OxUnityAdManager", "loadBanner, current activity is null");
                    return;
                }

                BannerAd ad = bannerAds.get(id);
                if (ad == null) {
                    ad = BannerAd.create(activity, id);
                    // Banner payloads add opened, collapsed and expanded events to the click,
                    // display and load results.
                    ad.setListener(new BannerAdAdapter() {
                        @Override
                        public void onClicked() {
                            super.onClicked();
                            Map<String, Object> map = new HashMap<>(2);
                            map.put("ad_id", id);
                            map.put("type", "OnBannerClickedCallback");
                            sendCallback(map);
                        }

                        @Override
                        public void onAlreadyShown() {
                            super.onAlreadyShown();
                            Map<String, Object> map = new HashMap<>(2);
                            map.put("ad_id", id);
                            map.put("type", "OnBannerDisplayedCallback");
                            sendCallback(map);
                        }

                        @Override
                        public void onLoadFailed(String code, String message) {
                            super.onLoadFailed(code, message);
                            Map<String, Object> map = new HashMap<>(3);
                            map.put("ad_id", id);
                            map.put("type", "OnBannerLoadFailedCallback");
                            map.put("error", message);
                            sendCallback(map);
                        }

                        @Override
                        public void onLoadSuccess() {
                            super.onLoadSuccess();
                            Map<String, Object> map = new HashMap<>(2);
                            map.put("ad_id", id);
                            map.put("type", "OnBannerLoadedCallback");
                            sendCallback(map);
                        }

                        @Override
                        public void onOpened() {
                            super.onOpened();
                            Map<String, Object> map = new HashMap<>(2);
                            map.put("ad_id", id);
                            map.put("type", "OnBannerOpenedCallback");
                            sendCallback(map);
                        }

                        @Override
                        public void onCollapsed() {
                            super.onCollapsed();
                            Map<String, Object> map = new HashMap<>(2);
                            map.put("ad_id", id);
                            map.put("type", "OnBannerCollapsedCallback");
                            sendCallback(map);
                        }

                        @Override
                        public void onExpanded() {
                            super.onExpanded();
                            Map<String, Object> map = new HashMap<>(2);
                            map.put("ad_id", id);
                            map.put("type", "OnBannerExpandedCallback");
                            sendCallback(map);
                        }
                    });
                    bannerAds.put(id, ad);
                }

                // Stored before load so a later show uses this gravity. When the banner was
                // already ready, the method returned above and this step is skipped: after
                // loadBanner(id, 2, p) succeeds, loadBanner(id, 7, p) keeps gravity 2, which still
                // shows at TOP | CENTER_HORIZONTAL.
                adGravities.put(id, gravity);
                ad.load(placement);
            }
        });
    }

    void loadInterstitial(String id, String placement) {
        ViewUtils.runOnUiThread(() -> loadInterstitialInternal(id, placement));
    }

    void destroyBanner(String id) {
        ViewUtils.runOnUiThread(() -> destroyBannerInternal(id));
    }

    /**
     * Same flow as loadBanner for MRECs; gravity goes into the map shared with banners under the
     * same id.
     */
    void loadMRec(String id, int gravity, String placement) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isMRecReady(id)) {
                    return;
                }

                Activity activity = UnityContextProvider.getActivity();
                if (activity == null) {
                    Log.w("OxUnityAdManager", "loadMRec, current activity is null");
                    return;
                }

                BaseMrecAd ad = mrecAds.get(id);
                if (ad == null) {
                    ad = BaseMrecAd.create(activity, id);
                    // MREC payloads use the MRec prefix in their type strings and otherwise match
                    // the banner payloads.
                    ad.setCallback(new MrecCallback() {
                        @Override
                        public void onClicked() {
                            super.onClicked();
                            Map<String, Object> map = new HashMap<>(2);
                            map.put("ad_id", id);
                            map.put("type", "OnMRecClickedCallback");
                            sendCallback(map);
                        }

                        @Override
                        public void onAlreadyShown() {
                            super.onAlreadyShown();
                            Map<String, Object> map = new HashMap<>(2);
                            map.put("ad_id", id);
                            map.put("type", "OnMRecDisplayedCallback");
                            sendCallback(map);
                        }

                        @Override
                        public void onLoadFailed(String code, String message) {
                            super.onLoadFailed(code, message);
                            Map<String, Object> map = new HashMap<>(3);
                            map.put("ad_id", id);
                            map.put("type", "OnMRecLoadFailedCallback");
                            map.put("error", message);
                            sendCallback(map);
                        }

                        @Override
                        public void onLoadSuccess() {
                            super.onLoadSuccess();
                            Map<String, Object> map = new HashMap<>(2);
                            map.put("ad_id", id);
                            map.put("type", "OnMRecLoadedCallback");
                            sendCallback(map);
                        }

                        @Override
                        public void onOpened() {
                            super.onOpened();
                            Map<String, Object> map = new HashMap<>(2);
                            map.put("ad_id", id);
                            map.put("type", "OnMRecOpenedCallback");
                            sendCallback(map);
                        }

                        @Override
                        public void onCollapsed() {
                            super.onCollapsed();
                            Map<String, Object> map = new HashMap<>(2);
                            map.put("ad_id", id);
                            map.put("type", "OnMRecCollapsedCallback");
                            sendCallback(map);
                        }

                        @Override
                        public void onExpanded() {
                            super.onExpanded();
                            Map<String, Object> map = new HashMap<>(2);
                            map.put("ad_id", id);
                            map.put("type", "OnMRecExpandedCallback");
                            sendCallback(map);
                        }
                    });
                    mrecAds.put(id, ad);
                }

                adGravities.put(id, gravity);
                ad.load(placement);
            }
        });
    }

    void destroyInterstitial(String id) {
        ViewUtils.runOnUiThread(() -> destroyInterstitialInternal(id));
    }

    void loadRewardedVideo(String id, String placement) {
        ViewUtils.runOnUiThread(() -> loadRewardedVideoInternal(id, placement));
    }

    void destroyMRec(String id) {
        ViewUtils.runOnUiThread(() -> destroyMRecInternal(id));
    }

    void destroyRewardedVideo(String id) {
        ViewUtils.runOnUiThread(() -> destroyRewardedVideoInternal(id));
    }

    /**
     * Merges the four maps in the order banner, MREC, interstitial, rewarded, so a later put wins
     * for a repeated id: if id x holds both a banner and a rewarded ad, only the rewarded ad is
     * notified. Runs on the caller's thread, not through runOnUiThread, and an unknown id is
     * ignored.
     */
    void notifyClientShowingLimitation(String adId, String placement, String reason) {
        Map<String, AdBase> ads = new HashMap<>();
        ads.putAll(bannerAds);
        ads.putAll(mrecAds);
        ads.putAll(interstitialAds);
        ads.putAll(rewardedAds);

        AdBase ad = ads.get(adId);
        if (ad != null)
            ad.onClientShowingLimitation(placement, reason);
    }

    void setBannerPaused(String id, boolean paused) {
        ViewUtils.runOnUiThread(() -> setBannerPausedInternal(id, paused));
    }

    public void enableDebug(boolean enable) {
        AdsManager.getInstance().enableDebug(enable);
    }

    void setMRecPaused(String id, boolean paused) {
        ViewUtils.runOnUiThread(() -> setMRecPausedInternal(id, paused));
    }

    public void setUserId(String userId) {
    }

    public void setDefaultMediationPlatform(int platform) {
        AdsManager.getInstance().setDefaultMediationPlatform(platform);
    }

    public void setEventLevel(int level) {
        eventLevel = level;
    }

    /**
     * Passes consent to the mediation layer with the context from UnityContextProvider; nothing is
     * reported back to Unity.
     */
    void setHasUserConsent(boolean hasUserConsent) {
        AdsManager.getInstance().setHasUserConsent(hasUserConsent, UnityContextProvider.getContext());
    }

    public String getSdkVersion() {
        return AdsManager.getInstance().getSdkVersion();
    }

    public void setMute(boolean mute) {
        AdsManager.getInstance().setMute(UnityContextProvider.getContext(), mute);
    }

    /**
     * Hiding keeps the ad and container for reuse; destroyBanner is what drops them.
     */
    void hideBanner(String id) {
        ViewUtils.runOnUiThread(() -> hideBannerInternal(id));
    }

    void hideMRec(String id) {
        ViewUtils.runOnUiThread(() -> hideMRecInternal(id));
    }

    /**
     * The caller's array itself is kept and returned by getTopValuesConfig, so later writes to it are seen
     * there. The default holds four values that sum to 1.0.
     */
    void setTopValuesConfig(double[] config) {
        topValuesConfig = config;
    }

    /**
     * With no current activity it logs and returns before initialization or the sink is
     * registered. The init callback only queues OnSdkInitializedCallback, and the sink registered
     * next forwards tracking events to Unity. Registering the activity is then queued on the UI
     * thread with a fresh lookup, since the current activity may differ by the time that task
     * runs.
     */
    void initializeSdk() {

        Activity activity = UnityContextProvider.getActivity();
        if (activity == null) {
            Log.w("OxUnityAdManager", "initializeSdk, current activity is null");
            return;
        }

        AdsManager.getInstance().initialize(activity, () -> {
            Map<String, Object> map = new HashMap<>(1);
            map.put("type", "OnSdkInitializedCallback");
            sendCallback(map);
        });
        // The sink's getters read topValuesConfig and eventLevel on each call, so later
        // setTopValuesConfig or setEventLevel calls reach the mediation layer without registering
        // again.
        AdsManager.getInstance().setListener(new AdEventSink() {
            @Override
            public void onTrackEvent(String key, Bundle params) {
                if ("Ad_Impression_Revenue".equals(key)) {
                    // Bundle.getDouble returns 0.0 when the key is missing. String.valueOf uses
                    // Java's double formatting, so 0.0125 becomes 0.0125 but 0.0001 becomes
                    // 1.0E-4, and that string is what goes to Firebase and Unity.
                    double revenue = params.getDouble("revenue");
                    String revenueStr = String.valueOf(revenue);

                    Bundle bundle = new Bundle();
                    bundle.putDouble("double_revenue", revenue);
                    bundle.putString("string_revenue", revenueStr);
                    // Uses the activity captured when initializeSdk ran, not a fresh lookup.
                    FirebaseLogger.logEvent(activity, "Ad_Imp_Revenue_Max_Android", bundle);

                    Map<String, Object> map = new HashMap<>(3);
                    map.put("type", "RevenueCheck");
                    map.put("d_revenue", revenue);
                    map.put("s_revenue", revenueStr);
                    // Sent directly on the thread running onTrackEvent instead of through
                    // sendCallback, so it is not ordered with the queued callbacks.
                    UnityPlayer.UnitySendMessage("PrilaRenCallbacks", "OnOxCallback", toJson(map));
                }

                // Every event, the revenue one included, is also forwarded with its params nested
                // as a JSON string.
                Map<String, Object> map = new HashMap<>(3);
                map.put("type", "OnAdEventCallback");
                map.put("ad_event_key", key);
                map.put("ad_event_params", bundleToJson(params));
                sendCallback(map);
            }

            @Override
            public double[] getTopValuesConfig() {
                return topValuesConfig;
            }

            @Override
            public int getEventLevel() {
                return eventLevel;
            }
        });

        ViewUtils.runOnUiThread(() -> {
            Activity currentActivity = UnityContextProvider.getActivity();
            if (currentActivity == null) {
                Log.w("OxUnityAdManager", "initApsSdk, current activity is null");
                return;
            }

            AdsManager.getInstance().registerActivity(currentActivity);
        });
    }

    /**
     * False before initialization or when there is no consent store; otherwise true only when the
     * dialog state is APPLIES.
     */
    boolean shouldShowConsentDialog() {
        if (!AdsManager.getInstance().isInitialized()) {
            return false;
        }

        ConsentStatusProvider status = AdsManager.getInstance().getConsentStore();
        if (status == null) {
            return false;
        }

        return status.getConsentDialogState() == ConsentStatusProvider.ConsentState.APPLIES;
    }

    boolean isBannerReady(String id) {
        BannerAd ad = bannerAds.get(id);
        // loadBanner also uses this check to skip loading a banner that is already ready.
        return ad != null && ad.isReady();
    }

    void showBanner(String id, String placement) {
        ViewUtils.runOnUiThread(() -> showBannerInternal(id, placement));
    }

    public boolean isSdkInitialized() {
        return AdsManager.getInstance().isInitialized();
    }

    void showInterstitial(String id, String placement) {
        ViewUtils.runOnUiThread(() -> showInterstitialInternal(id, placement));
    }

    boolean isInterstitialReady(String id) {
        InterstitialAdBase ad = interstitialAds.get(id);
        return ad != null && ad.isReady();
    }

    void showMRec(String id, String placement) {
        ViewUtils.runOnUiThread(() -> showMRecInternal(id, placement));
    }

    boolean isMRecReady(String id) {
        BaseMrecAd ad = mrecAds.get(id);
        return ad != null && ad.isReady();
    }

    public void showConsentDialog() {
        ViewUtils.runOnUiThread(() -> AdsManager.getInstance().showMediationDebugger(UnityContextProvider.getActivity()));
    }

    /**
     * Builds the single worker for sharedExecutor: a daemon thread, so it does not keep the JVM
     * running, at maximum priority, with a handler that logs any exception escaping the thread.
     */
    private static class SharedThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Ox-Unity-Plugin:shared-thread");
            thread.setDaemon(true);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.setUncaughtExceptionHandler((t, e) -> {
                Log.e("OxUnityAdManager", "Caught unhandled exception", e);
            });
            return thread;
        }
    }
}
