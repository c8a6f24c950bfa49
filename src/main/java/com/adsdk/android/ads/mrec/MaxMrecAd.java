/*
 * Drives an AppLovin MAX MREC view through the OxMrecAdHelper contract. Each loadAdInternal
 * destroys the previous MaxAdView, creates a new one and applies the stored extra parameters. It
 * then attaches a listener that turns MAX callbacks into mInternalAdListener reports, fixes a
 * 300x250 dp size, and either requests at once or first waits for a bid from ApsAdHelper. The
 * autoRefreshEnabled flag holds the client's refresh choice: stopAutoRefresh clears it, while
 * hidAd only pauses. showAd and requestAd consult the flag, so a reshow or new load does not
 * restart refresh the client turned off.
 */
package com.adsdk.android.ads.mrec;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.internal.ApsAdHelper;
import com.adsdk.android.ads.internal.MaxAdUtils;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.Map;

import ads.analytics.RevenueTracker;

public class MaxMrecAd extends OxMrecAdHelper {

    private MaxAdView maxAdView;
    /**
     * Client refresh preference: true until stopAutoRefresh and set again by startAutoRefresh;
     * hidAd does not touch it.
     */
    private boolean autoRefreshEnabled = true;
    /**
     * Set by the load callbacks and cleared at each new load and on failure; read by isReady.
     */
    private volatile boolean loaded;

    public MaxMrecAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    @Override
    public void showAd(ViewGroup adContainer) {
        showAd(adContainer, null);
    }

    @Override
    public void showAd(ViewGroup adContainer, String showPlacement) {
        if (maxAdView == null || adContainer == null) {
            clientInvokingShowAd(showPlacement, "AdView is null or AdContainer is null");
            return;
        }
        // Readiness only affects the show report; the view is attached either way.
        String adInfo = isReady() ? null : "Ad Not Ready";
        clientInvokingShowAd(showPlacement, adInfo);
        // Already attached: a hidden view is made visible and resumes refreshing only if the
        // client had not stopped it. The base showAd is skipped, so mShowPlacement keeps its
        // earlier value.
        if (maxAdView.getParent() != null) {
            if (maxAdView.getVisibility() == View.GONE) {
                maxAdView.setVisibility(View.VISIBLE);
                if (autoRefreshEnabled) {
                    startAutoRefresh();
                }
            }
            return;
        }
        adContainer.removeAllViews();
        adContainer.addView(maxAdView);
        maxAdView.setVisibility(View.VISIBLE);
        if (autoRefreshEnabled) {
            startAutoRefresh();
        }
        super.showAd(adContainer, showPlacement);
    }

    @Override
    public void hidAd() {
        if (maxAdView == null || maxAdView.getParent() == null) {
            return;
        }
        maxAdView.setVisibility(View.GONE);
        // Pauses without clearing autoRefreshEnabled, so the next showAd restarts refreshing.
        pauseAutoRefresh();
    }

    @Override
    public void startAutoRefresh() {
        // The flag is set even before any view exists, so later loads and reshows follow it.
        autoRefreshEnabled = true;
        if (maxAdView != null) {
            maxAdView.startAutoRefresh();
        }
    }

    @Override
    public void stopAutoRefresh() {
        autoRefreshEnabled = false;
        pauseAutoRefresh();
    }

    @Override
    public void destroyAd() {
        // Unlike GoogleMrecAd, the base destroyAd runs even when no view exists, so the client
        // listener is always dropped.
        if (maxAdView != null) {
            maxAdView.destroy();
        }
        maxAdView = null;
        super.destroyAd();
    }

    @Override
    protected void loadAdInternal(String placement) {
        super.loadAdInternal(placement);
        loaded = false;
        // The previous view is released before it is replaced.
        if (maxAdView != null) {
            maxAdView.destroy();
        }
        maxAdView = new MaxAdView(mAdUnitId, MaxAdFormat.MREC, mActivity);
        // Stored extra parameters are replayed on each fresh view, since setExtraParametersForMax
        // may have been called against an earlier one.
        applyExtraParameters(maxAdView);
        maxAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd maxAd) {
                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdExpanded();
                }
            }

            @Override
            public void onAdCollapsed(MaxAd maxAd) {
                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdCollapsed();
                }
            }

            @Override
            public void onAdLoaded(final MaxAd maxAd) {
                loaded = true;
                if (mInternalAdListener != null) {
                    //getWaterfall 返回值有可能为空
                    MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
                    String waterfallName = null;
                    // A value of -1 marks responsesCount and latency as unknown when MAX returns
                    // no waterfall.
                    int responsesCount = -1;
                    long latency = -1;
                    if (waterfall != null) {
                        waterfallName = waterfall.getName();
                        responsesCount = waterfall.getNetworkResponses().size();
                        latency = waterfall.getLatencyMillis();
                    }
                    // Load reports use the placement captured for this load; display and click
                    // reports use mShowPlacement.
                    mInternalAdListener.reportAdLoaded(mAdUnitId, placement,
                            getDuration(mRequestTimestamp),
                            maxAd.getSize().toString(), maxAd.getNetworkName(),
                            waterfallName, responsesCount, latency,
                            maxAd.getCreativeId(), maxAd.getRevenue());
                }
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                loaded = false;
                if (mInternalAdListener != null) {
                    // The unit id comes from the MAX callback rather than from mAdUnitId.
                    mInternalAdListener.reportAdLoadFailed(adUnitId, error.getMessage(), placement, getDuration(mRequestTimestamp));
                }
            }

            @Override
            public void onAdDisplayed(final MaxAd maxAd) {
                if (mInternalAdListener != null) {
                    //getWaterfall 返回值有可能为空
                    MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
                    String waterfallName = null;
                    int responsesCount = -1;
                    long latency = -1;
                    if (waterfall != null) {
                        waterfallName = waterfall.getName();
                        responsesCount = waterfall.getNetworkResponses().size();
                        latency = waterfall.getLatencyMillis();
                    }
                    mInternalAdListener.reportAdDisplayed(mAdUnitId, mShowPlacement,
                            maxAd.getSize().toString(), maxAd.getNetworkName(), waterfallName,
                            responsesCount, latency,
                            maxAd.getCreativeId(), maxAd.getRevenue());
                }
            }

            // Display failures and hidden events are not forwarded to the listener.
            @Override
            public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
            }

            @Override
            public void onAdClicked(final MaxAd maxAd) {
                if (mInternalAdListener != null) {
                    //getWaterfall 返回值有可能为空
                    MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
                    String waterfallName = null;
                    int responsesCount = -1;
                    if (waterfall != null) {
                        waterfallName = waterfall.getName();
                        responsesCount = waterfall.getNetworkResponses().size();
                    }
                    mInternalAdListener.reportAdClicked(mAdUnitId, mShowPlacement,
                            maxAd.getSize().toString(), maxAd.getNetworkName(),
                            waterfallName, responsesCount,
                            maxAd.getCreativeId(), maxAd.getRevenue());
                }
            }

            @Override
            public void onAdHidden(final MaxAd maxAd) {
            }
        });
        maxAdView.setRevenueListener(maxAd -> {
            reportRevenue(maxAd);
        });
        // A fixed 300x250 dp layout is converted to pixels for the screen density; for example, at
        // density 2 it becomes 600x500 px.
        int widthPx = AppLovinSdkUtils.dpToPx(mActivity, 300);
        int heightPx = AppLovinSdkUtils.dpToPx(mActivity, 250);
        maxAdView.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));
        // The placement is set on the view only when it is non-empty.
        if (!TextUtils.isEmpty(placement)) {
            maxAdView.setPlacement(placement);
        }
        MaxAdUtils.configure(maxAdView, OxAdSdkManager.getInstance().isDebugEnabled());
        // When ApsAdHelper resolves a slot, the MAX request waits for the bid callback; otherwise
        // it goes out at once.
        if (ApsAdHelper.resolveMrecSlot(mActivity)) {
            // Both bid success and bid failure are passed to MAX as a local extra parameter before
            // the request. If the view was destroyed or replaced by a later load meanwhile, no
            // request is made.
            MaxAdView requestedView = maxAdView;
            ApsAdHelper.loadMrecAd(OxAdSdkManager.getInstance().getContext(), new ApsAdHelper.BidListener() {
                @Override
                public void onSuccess(@NonNull DTBAdResponse response) {
                    if (maxAdView == requestedView) {
                        maxAdView.setLocalExtraParameter("amazon_ad_response", response);
                        requestAd();
                    }
                }

                @Override
                public void onFailure(@NonNull AdError adError) {
                    if (maxAdView == requestedView) {
                        maxAdView.setLocalExtraParameter("amazon_ad_error", adError);
                        requestAd();
                    }
                }
            });
        } else {
            requestAd();
        }
    }

    /**
     * Shared request step for both paths. If the client stopped refresh, the new view is paused
     * before loading so it does not refresh on its own.
     */
    private void requestAd() {
        if (!autoRefreshEnabled) {
            pauseAutoRefresh();
        }
        maxAdView.loadAd();
    }

    private void reportRevenue(MaxAd ad) {
        RevenueTracker.trackMaxRevenue(ad, mShowPlacement);
    }

    /**
     * Applies the parameter to the current view and stores it, so that applyExtraParameters
     * repeats it on views created by later loads.
     */
    @Override
    public void setExtraParametersForMax(@NonNull String key, @Nullable String value) {
        if (maxAdView != null) {
            maxAdView.setExtraParameter(key, value);
        }
        mMaxExtraParameterMap.put(key, value);
    }

    private void pauseAutoRefresh() {
        if (maxAdView == null) {
            return;
        }
        // The extra parameter is set on each call before stopAutoRefresh, so the stop always runs
        // with it in place.
        maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
        maxAdView.stopAutoRefresh();
    }

    protected void applyExtraParameters(@NonNull MaxAdView adView) {
        if (mMaxExtraParameterMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : mMaxExtraParameterMap.entrySet()) {
            adView.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }
}
