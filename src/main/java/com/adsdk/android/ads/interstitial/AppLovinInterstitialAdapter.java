/*
 * Loads and shows interstitials through a single AppLovin MAX ad object, created on the first load
 * together with a listener that reports load, display, hide and click events to the internal
 * listener. That first load may request a bid through ApsAdHelper and attach its response or error
 * before loading; later loads just call loadAd on the same object. Failed loads retry with
 * exponential backoff on mainHandler, and a failed display reloads at once when reloading is on.
 * destroyAd destroys the MAX object and sets firstLoad again, so the next load rebuilds
 * everything.
 */
package com.adsdk.android.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.internal.ApsAdHelper;
import com.adsdk.android.ads.internal.MaxAdUtils;
import com.adsdk.android.ads.internal.NetworkUtils;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import ads.analytics.RevenueTracker;

public class AppLovinInterstitialAdapter extends OxInterstitialAdHelper {

    /**
     * Counts consecutive failed loads; onAdLoaded resets it and the retry delay grows with it.
     */
    private int retryCount;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Selects the full setup path in loadAdInternal; it is cleared on the first load and set again
     * by destroyAd.
     */
    private boolean firstLoad = true;
    private MaxInterstitialAd maxInterstitialAd;
    /**
     * Holds the last ad reported as loaded, so that showAd can describe it in an offline
     * display-failed report; it is cleared at the start of each load so that a stale ad is not
     * described.
     */
    private MaxAd loadedAd;

    public AppLovinInterstitialAdapter(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void destroyAd() {
        if (maxInterstitialAd != null) {
            // Destroying and nulling the MAX object, together with resetting firstLoad, makes the
            // next load create a new object with new listeners instead of reusing the destroyed
            // one.
            maxInterstitialAd.destroy();
        }

        firstLoad = true;
        maxInterstitialAd = null;
        // Drops pending retries and any delayed show so they cannot run after destruction.
        mainHandler.removeCallbacksAndMessages(null);
        loadedAd = null;

        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        // Requires that the MAX object exists, that it reports itself ready and that the device is
        // online.
        return maxInterstitialAd != null && maxInterstitialAd.isReady() && NetworkUtils.isConnected(mActivity);
    }

    @Override
    protected void loadAdInternal(String placement) {
        super.loadAdInternal(placement);
        loadedAd = null;

        // Only the first load after construction or destroyAd creates the object and attaches the
        // listener, revenue listener, configuration and bid step; later loads go straight to
        // loadAd.
        if (firstLoad) {
            firstLoad = false;

            if (maxInterstitialAd == null) {
                maxInterstitialAd = new MaxInterstitialAd(mAdUnitId, mActivity);
                // Parameters stored by setExtraParametersForMax before the object existed are
                // copied onto it here.
                applyExtraParameters(maxInterstitialAd);
            }

            // This listener is kept across loads, so its load callbacks read the placement of the
            // latest load from mLoadPlacement.
            maxInterstitialAd.setListener(new MaxAdListener() {

                @Override
                public void onAdLoaded(MaxAd ad) {
                    loadedAd = ad;
                    retryCount = 0;
                    if (mInternalAdListener != null) {
                        MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                        String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                        // Without waterfall info the name is null and both the response count and
                        // the latency are -1.
                        int waterfallResponseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                        long latencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;

                        mInternalAdListener.reportAdLoaded(mAdUnitId, mLoadPlacement, getDuration(mRequestTimestamp), null, ad.getNetworkName(), waterfallName, waterfallResponseCount, latencyMillis, ad.getCreativeId(), ad.getRevenue());
                    }
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    if (mInternalAdListener != null) {
                        mInternalAdListener.reportAdLoadFailed(adUnitId, error.getMessage(), mLoadPlacement, getDuration(mRequestTimestamp));
                    }

                    if (mReload) {
                        mIsReloadingInLoadFailed = true;
                        retryCount++;
                        // The delay is 2^min(6, retryCount) seconds: 2 s after the first failure,
                        // 8 s after the third and 64 s from the sixth onward, with no limit on the
                        // number of retries.
                        int pow = Math.min(6, retryCount);
                        long reloadTime = TimeUnit.SECONDS.toMillis((long) Math.pow(2, pow));
                        // The retry reads mLoadPlacement when it runs, not when it is scheduled.
                        mainHandler.postDelayed(() -> retryLoad(mLoadPlacement), reloadTime);
                    }
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    if (mInternalAdListener != null) {
                        MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                        String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                        int waterfallResponseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                        long latencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;

                        mInternalAdListener.reportAdDisplayed(mAdUnitId, mShowPlacement, null, ad.getNetworkName(),
                                waterfallName, waterfallResponseCount, latencyMillis, ad.getCreativeId(), ad.getRevenue());
                    }
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    if (mInternalAdListener != null) {
                        MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                        String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                        int waterfallResponseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;

                        // Unlike the other reports, this one uses the ad's own unit id and the
                        // duration since mRequestTimestamp, and it passes no latency.
                        mInternalAdListener.reportAdDisplayFailed(ad.getAdUnitId(), error.getMessage(), mShowPlacement, null, ad.getNetworkName(), waterfallName, waterfallResponseCount, ad.getCreativeId(), getDuration(mRequestTimestamp));
                    }

                    if (mReload) {
                        mIsReloadingInDisplayFailed = true;
                        // Reloads immediately, with no backoff and without changing retryCount.
                        reloadMaxAd(mLoadPlacement);
                    }
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    if (mInternalAdListener != null) {
                        MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                        String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                        int waterfallResponseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                        long latencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;

                        // The hidden duration is computed by getDuration from mShowingTimestamp
                        // rather than from the request time.
                        mInternalAdListener.reportAdHidden(mAdUnitId, mShowPlacement, null, ad.getNetworkName(), waterfallName, waterfallResponseCount, latencyMillis, ad.getCreativeId(), ad.getRevenue(), getDuration(mShowingTimestamp));
                    }
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    if (mInternalAdListener != null) {
                        MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                        String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                        int waterfallResponseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;

                        mInternalAdListener.reportAdClicked(mAdUnitId, mShowPlacement, null, ad.getNetworkName(), waterfallName, waterfallResponseCount, ad.getCreativeId(), ad.getRevenue());
                    }
                }
            });

            // Revenue is tracked with mShowPlacement as it stands when each paid event arrives.
            maxInterstitialAd.setRevenueListener(this::onRevenuePaid);

            MaxAdUtils.configure(maxInterstitialAd, OxAdSdkManager.getInstance().isDebugEnabled());
            // When ApsAdHelper resolves an interstitial slot, loading waits for the bid; success
            // and failure each attach their result under their own local extra parameter key and
            // then load, so a failed bid still leads to a load.
            if (ApsAdHelper.resolveInterstitialSlot(mActivity)) {
                ApsAdHelper.loadInterstitialAd(OxAdSdkManager.getInstance().getContext(), new ApsAdHelper.BidListener() {
                    @Override
                    public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                        // destroyAd may have nulled the object before the bid returned, and in
                        // that case the load is skipped.
                        if (maxInterstitialAd == null) return;
                        maxInterstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                        maxInterstitialAd.loadAd();
                    }

                    @Override
                    public void onFailure(@NonNull AdError adError) {
                        if (maxInterstitialAd == null) return;
                        maxInterstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                        maxInterstitialAd.loadAd();
                    }
                });
            } else {
                maxInterstitialAd.loadAd();
            }
        } else if (maxInterstitialAd != null) {
            maxInterstitialAd.loadAd();
        }
    }

    @Override
    public void setExtraParametersForMax(@NonNull String key, @Nullable String value) {
        if (maxInterstitialAd != null) {
            maxInterstitialAd.setExtraParameter(key, value);
        }

        // The value is stored even when it is applied directly, so applyExtraParameters can copy
        // it onto a MAX object created after a later destroyAd.
        mMaxExtraParameterMap.put(key, value);
    }

    protected void applyExtraParameters(@NonNull MaxInterstitialAd ad) {
        if (mMaxExtraParameterMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : mMaxExtraParameterMap.entrySet()) {
            ad.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void showAd() {
        this.showAd(null);
    }

    @Override
    public void showAd(String placement) {

        // The checks run on the calling thread; the show itself is posted to the main looper.
        if (!NetworkUtils.isConnected(mActivity)) {
            clientInvokingShowAd(placement, "Network unavailable");
            if (mInternalAdListener != null) {
                // Before any load succeeds, or after a new load has cleared loadedAd, the report
                // carries no network details and a response count of -1.
                if (loadedAd == null) {
                    mInternalAdListener.reportAdDisplayFailed(mAdUnitId, "Network unavailable", placement, null, null, null, -1, null, getDuration(mRequestTimestamp));
                } else {
                    MaxAdWaterfallInfo waterfallInfo = loadedAd.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int waterfallResponseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;

                    mInternalAdListener.reportAdDisplayFailed(mAdUnitId, "Network unavailable", placement, null, loadedAd.getNetworkName(), waterfallName, waterfallResponseCount, loadedAd.getCreativeId(), getDuration(mRequestTimestamp));
                }
            }
        } else if (!isReady()) {
            clientInvokingShowAd(placement, "Ad Not Ready");
        } else {
            clientInvokingShowAd(placement, null);
            super.showAd(placement);

            // The show runs 100 ms later on the main looper; showMaxAd checks the object again
            // because destroyAd may run in between.
            mainHandler.postDelayed(() -> showMaxAd(placement), 100);
        }
    }

    /**
     * Reloads the existing object without the first-load setup, and does nothing if destroyAd has
     * already cleared the object.
     */
    private void reloadMaxAd(String placement) {
        if (maxInterstitialAd != null) {
            maxInterstitialAd.loadAd();
            // Calls the base loadAdInternal rather than this class's override, so the listener is
            // not attached again and loadedAd is kept.
            super.loadAdInternal(placement);
        }
    }

    private void onRevenuePaid(MaxAd ad) {
        RevenueTracker.trackMaxRevenue(ad, mShowPlacement);
    }

    private void retryLoad(String placement) {
        reloadMaxAd(placement);
    }

    private void showMaxAd(String placement) {
        if (maxInterstitialAd != null) {
            maxInterstitialAd.showAd(placement);
        }
    }

}
