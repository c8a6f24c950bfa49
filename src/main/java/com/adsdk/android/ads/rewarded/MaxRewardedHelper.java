/*
 * Drives one MAX rewarded ad unit. The first load creates the ad object and attaches a listener
 * that turns each MAX callback into a report on the internal listener. When a rewarded slot
 * resolves, that first load also waits for an Amazon bid and hands its response or error to MAX
 * before loading. Later loads reuse the same object and listener. Showing checks the network and
 * readiness, clears the reward flag, then shows after a short delay. The listener and showAd share
 * userRewarded, videoStartTime and lastAd, which decide whether a fallback reward is sent on hide
 * and what a network-failure report carries.
 */
package com.adsdk.android.ads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.internal.ApsAdHelper;
import com.adsdk.android.ads.internal.MaxAdUtils;
import com.adsdk.android.ads.internal.NetworkUtils;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import ads.analytics.RevenueTracker;
import ads.rewarded.RewardInfo;

/**
 * AppLovin Max rewarded
 */

public class MaxRewardedHelper extends OxRewardedAdHelper {
    /**
     * Main-looper handler that holds the delayed retry loads and shows; destroyAd removes
     * everything still queued on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxRewardedAd rewardedAd;
    /**
     * Stays true until the first loadAdInternal call, so the listener, revenue listener, debug
     * setting and bid request are set up exactly once per helper.
     */
    private boolean firstLoad = true;
    /**
     * Counts consecutive load failures to size the retry delay; onAdLoaded resets it to 0.
     */
    private int retryCount;
    /**
     * Set by onUserRewarded, cleared by each showAd that gets past the checks, and read in
     * onAdHidden to decide whether a fallback reward is still owed.
     */
    private volatile boolean userRewarded = false;
    /**
     * Uptime in milliseconds when the video started, compared against hide time for the 15-second
     * rule.
     */
    private long videoStartTime = 0;
    /**
     * Last loaded ad. It is cleared on each load request and on destroy, so a network-failure
     * report in showAd never describes an older ad.
     */
    private MaxAd lastAd;

    public MaxRewardedHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }


    @Override
    public void destroyAd() {
        if (null != rewardedAd) rewardedAd.destroy();
        rewardedAd = null;
        // Drops queued retries; retryLoad would skip them anyway because rewardedAd is now null.
        handler.removeCallbacksAndMessages(null);
        lastAd = null;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        // A loaded ad still counts as not ready while the network is down, so showAd takes its "Ad
        // Not Ready" path in that case.
        return rewardedAd != null
                && rewardedAd.isReady()
                && NetworkUtils.isConnected(mActivity);
    }

    @Override
    protected void loadAdInternal(String placement) {
        super.loadAdInternal(placement);
        lastAd = null;
        // One-time setup branch; every later call skips to the plain loadAd below.
        if (firstLoad) {
            firstLoad = false;
            // Stored extra parameters are applied only to an instance created here; later changes
            // go through setExtraParametersForMax.
            if (null == rewardedAd) {
                rewardedAd = MaxRewardedAd.getInstance(mAdUnitId, mActivity);
                applyExtraParameters(rewardedAd);
            }
            rewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    lastAd = ad;
                    retryCount = 0;
                    if (null != mInternalAdListener) {
                        // The waterfall may be absent, so the source name becomes null and the
                        // response count and latency become -1.
                        MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                        String waterfallName = waterfall != null ? waterfall.getName() : null;
                        int networkResponses = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                        long latency = waterfall != null ? waterfall.getLatencyMillis() : -1;
                        mInternalAdListener.reportAdLoaded(mAdUnitId, mLoadPlacement, getDuration(mRequestTimestamp), null, ad.getNetworkName(), waterfallName, networkResponses, latency, ad.getCreativeId(), ad.getRevenue());
                    }
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    if (null != mInternalAdListener) {
                        MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                        String waterfallName = waterfall != null ? waterfall.getName() : null;
                        int networkResponses = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                        long latency = waterfall != null ? waterfall.getLatencyMillis() : -1;
                        mInternalAdListener.reportAdDisplayed(mAdUnitId, mShowPlacement, null, ad.getNetworkName(), waterfallName, networkResponses, latency, ad.getCreativeId(), ad.getRevenue());
                    }
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    if (null != mInternalAdListener) {
                        MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                        String waterfallName = waterfall != null ? waterfall.getName() : null;
                        int networkResponses = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                        mInternalAdListener.reportAdDisplayFailed(ad.getAdUnitId(), error.getMessage(), mShowPlacement, null, ad.getNetworkName(), waterfallName, networkResponses, ad.getCreativeId(), getDuration(mRequestTimestamp));
                    }
                    // Reloads at once after a display failure, without the backoff used for load
                    // failures.
                    if (mReload) {
                        mIsReloadingInDisplayFailed = true;
                        reloadAd(mLoadPlacement);
                    }
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    if (null != mInternalAdListener) {
                        MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                        String waterfallName = waterfall != null ? waterfall.getName() : null;
                        int networkResponses = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                        long latency = waterfall != null ? waterfall.getLatencyMillis() : -1;

                        // Sends a fallback reward only when onUserRewarded never fired. Non-Google
                        // networks always get one, and an empty network name counts as non-Google.
                        if (!userRewarded) {
                            String networkName = ad.getNetworkName();
                            if (!isGoogleNetwork(networkName)) {
                                mInternalAdListener.onReward(new RewardInfo(), mAdUnitId, mShowPlacement, ad.getNetworkName(), waterfallName, networkResponses, ad.getCreativeId(), ad.getRevenue());
                            } else if (SystemClock.uptimeMillis() - videoStartTime >= TimeUnit.SECONDS.toMillis(15)) {
                                mInternalAdListener.onReward(new RewardInfo(), mAdUnitId, mShowPlacement, ad.getNetworkName(), waterfallName, networkResponses, ad.getCreativeId(), ad.getRevenue());
                            }
                        }
                        // Hidden is reported after any reward, timed from mShowingTimestamp rather
                        // than from the request.
                        mInternalAdListener.reportAdHidden(mAdUnitId, mShowPlacement, null, ad.getNetworkName(), waterfallName, networkResponses, latency, ad.getCreativeId(), ad.getRevenue(), getDuration(mShowingTimestamp));
                    }
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    if (null != mInternalAdListener) {
                        MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                        String waterfallName = waterfall != null ? waterfall.getName() : null;
                        int networkResponses = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                        mInternalAdListener.reportAdClicked(mAdUnitId, mShowPlacement, null, ad.getNetworkName(), waterfallName, networkResponses, ad.getCreativeId(), ad.getRevenue());
                    }
                }

                @Override
                public void onAdLoadFailed(String adUnit, MaxError error) {
                    if (null != mInternalAdListener) {
                        mInternalAdListener.reportAdLoadFailed(adUnit, error.getMessage(), mLoadPlacement, getDuration(mRequestTimestamp));
                    }
                    if (mReload) {
                        mIsReloadingInLoadFailed = true;
                        retryCount++;
                        // Exponential backoff, capped at 2^6 seconds
                        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
                        handler.postDelayed(() -> retryLoad(mLoadPlacement), delayMillis);
                    }
                }

                private void retryLoad(String placement) {
                    // Skips the reload if the helper was destroyed while the retry was waiting.
                    if (rewardedAd != null) reloadAd(placement);
                }

                @Override
                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                    // Set before reporting so that onAdHidden does not send a second, fallback
                    // reward.
                    userRewarded = true;
                    if (null != mInternalAdListener) {
                        RewardInfo rewardInfo = new RewardInfo();
                        rewardInfo.setType(reward.getLabel());
                        rewardInfo.setAmount(reward.getAmount());
                        MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                        String waterfallName = waterfall != null ? waterfall.getName() : null;
                        int networkResponses = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                        mInternalAdListener.onReward(rewardInfo, mAdUnitId, mShowPlacement, ad.getNetworkName(), waterfallName, networkResponses, ad.getCreativeId(), ad.getRevenue());
                    }
                }

                @Override
                public void onRewardedVideoCompleted(MaxAd ad) {
                    if (mInternalAdListener != null) mInternalAdListener.onVideoCompleted();
                }

                @Override
                public void onRewardedVideoStarted(MaxAd ad) {
                    // Uses uptimeMillis, the same clock onAdHidden reads.
                    videoStartTime = SystemClock.uptimeMillis();
                    if (mInternalAdListener != null) mInternalAdListener.onVideoStarted();
                }
            });
            // Revenue is tracked with whatever mShowPlacement holds when the paid event arrives.
            rewardedAd.setRevenueListener(this::trackAdRevenue);
            MaxAdUtils.configure(rewardedAd, OxAdSdkManager.getInstance().isDebugEnabled());
            // Both bid outcomes end in loadAd, so the MAX load always starts once the bid
            // finishes. The null checks cover a destroy that happens while the bid is pending.
            if (ApsAdHelper.resolveRewardedSlot(mActivity)) {
                ApsAdHelper.loadRewardedAd(OxAdSdkManager.getInstance().getContext(), new ApsAdHelper.BidListener() {
                    @Override
                    public void onSuccess(@NonNull DTBAdResponse response) {
                        if (rewardedAd != null) {
                            rewardedAd.setLocalExtraParameter("amazon_ad_response", response);
                            rewardedAd.loadAd();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull AdError error) {
                        if (rewardedAd != null) {
                            rewardedAd.setLocalExtraParameter("amazon_ad_error", error);
                            rewardedAd.loadAd();
                        }
                    }
                });
            } else {
                rewardedAd.loadAd();
            }
        } else if (null != rewardedAd) {
            rewardedAd.loadAd();
        }
    }

    @Override
    public void setExtraParametersForMax(@NonNull String key, @Nullable String value) {
        // The value is also kept in the map, so an instance created later receives it through
        // applyExtraParameters.
        if (rewardedAd != null)
            rewardedAd.setExtraParameter(key, value);
        mMaxExtraParameterMap.put(key, value);
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String placement) {
        // With no network, a display failure is reported straight away, using lastAd's network and
        // creative when one is loaded.
        if (!NetworkUtils.isConnected(mActivity)) {
            clientInvokingShowAd(placement, "Network unavailable");
            if (mInternalAdListener != null) {
                if (lastAd == null) {
                    mInternalAdListener.reportAdDisplayFailed(mAdUnitId, "Network unavailable", placement, null, null, null, -1, null, getDuration(mRequestTimestamp));
                } else {
                    MaxAdWaterfallInfo waterfall = lastAd.getWaterfall();
                    String waterfallName = waterfall != null ? waterfall.getName() : null;
                    int networkResponses = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                    mInternalAdListener.reportAdDisplayFailed(mAdUnitId, "Network unavailable", placement, null, lastAd.getNetworkName(), waterfallName, networkResponses, lastAd.getCreativeId(), getDuration(mRequestTimestamp));
                }
            }
            return;
        }
        if (!isReady()) {
            clientInvokingShowAd(placement, "Ad Not Ready");
            return;
        }
        // Cleared only after both checks pass, so a refused show leaves the previous ad's reward
        // state unchanged.
        userRewarded = false;
        clientInvokingShowAd(placement, null);
        super.showAd(placement);
        // The actual show runs 100 ms after the bookkeeping; showMaxAd ignores it if the ad was
        // destroyed in between.
        handler.postDelayed(() -> showMaxAd(placement), 100L);
    }

    private void reloadAd(String placement) {
        if (null != rewardedAd) {
            rewardedAd.loadAd();
            // Calls the superclass loadAdInternal directly, so a reload skips this class's
            // one-time setup and leaves lastAd as it was.
            super.loadAdInternal(placement);
        }
    }

    private void showMaxAd(String placement) {
        if (null != rewardedAd) {
            rewardedAd.showAd(placement);
        }
    }

    private void trackAdRevenue(MaxAd ad) {
        RevenueTracker.trackMaxRevenue(ad, mShowPlacement);
    }

    private boolean isGoogleNetwork(String networkName) {
        // Null or empty names return false, which means onAdHidden rewards them without the
        // 15-second check.
        if (TextUtils.isEmpty(networkName)) return false;
        // Case-insensitive substring match on either word.
        return networkName.toLowerCase().contains("google") || networkName.toLowerCase().contains("admob");
    }

    protected void applyExtraParameters(@NonNull MaxRewardedAd rewardedAd) {
        // With no stored parameters the loop is skipped entirely.
        if (mMaxExtraParameterMap.isEmpty()) return;
        for (Map.Entry<String, String> entry : mMaxExtraParameterMap.entrySet()) {
            rewardedAd.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }
}
