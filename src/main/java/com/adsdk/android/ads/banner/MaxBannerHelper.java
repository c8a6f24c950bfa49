/*
 * Drives an AppLovin MaxAdView banner. loadAdInternal builds a new view, re-applies stored extra
 * parameters, wires MAX callbacks into the matching mInternalAdListener reports, and sets
 * layout, adaptive mode and placement. When a slot resolves, it asks ApsAdHelper for a banner bid
 * and loads through loadMaxAd only after that bid succeeds or fails; without a slot it loads at
 * once. The autoRefresh flag records the caller's start or stop choice, so later loads, hides and
 * reshows keep refresh paused or running to match it.
 */
package com.adsdk.android.ads.banner;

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

public class MaxBannerHelper extends OxBannerAdHelper {

    private MaxAdView maxAdView;
    /**
     * Stays true until stopAutoRefresh. hidAd pauses refresh without clearing it, so the next
     * showAd restarts refresh only when the caller had not stopped it.
     */
    private boolean autoRefresh = true;
    /**
     * Volatile since SDK callbacks write it and isReady reads it. It is cleared at the start of
     * each load.
     */
    private volatile boolean adLoaded;

    public MaxBannerHelper(Activity activity, @NonNull String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    protected void loadAdInternal(final String placement) {
        super.loadAdInternal(placement);
        adLoaded = false;
        // The previous view is released before it is replaced.
        if (maxAdView != null) {
            maxAdView.destroy();
        }
        maxAdView = new MaxAdView(mAdUnitId, mActivity);
        // Runs before the adaptive_banner parameter is set below, so a stored value under that key
        // is overwritten by mAdaptive.
        applyExtraParameters(maxAdView);
        maxAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
                if (mInternalAdListener != null) {
                    mInternalAdListener.onExpanded();
                }
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                if (mInternalAdListener != null) {
                    mInternalAdListener.onCollapsed();
                }
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                adLoaded = true;
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                    String waterfallName = waterfall != null ? waterfall.getName() : null;
                    // Missing waterfall info is reported as a null name and -1 for both network
                    // count and latency.
                    int networkResponses = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                    long latency = waterfall != null ? waterfall.getLatencyMillis() : -1;
                    mInternalAdListener.reportAdLoaded(mAdUnitId, placement, getDuration(mRequestTimestamp),
                            ad.getSize().toString(), ad.getNetworkName(),
                            waterfallName, networkResponses, latency,
                            ad.getCreativeId(), ad.getRevenue());
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                adLoaded = false;
                if (mInternalAdListener != null) {
                    // Reports with the ad unit id from the callback, the failure message and the
                    // getDuration result.
                    mInternalAdListener.reportAdLoadFailed(adUnitId, error.getMessage(),
                            placement, getDuration(mRequestTimestamp));
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                    String waterfallName = waterfall != null ? waterfall.getName() : null;
                    int networkResponses = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                    long latency = waterfall != null ? waterfall.getLatencyMillis() : -1;
                    // Display is reported with mShowPlacement, so it carries
                    // the placement recorded by showAd.
                    mInternalAdListener.reportAdDisplayed(mAdUnitId, mShowPlacement, ad.getSize().toString(), ad.getNetworkName(),
                            waterfallName, networkResponses, latency, ad.getCreativeId(), ad.getRevenue());
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                    String waterfallName = waterfall != null ? waterfall.getName() : null;
                    int networkResponses = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                    // Clicks are reported without a latency.
                    mInternalAdListener.reportAdClicked(mAdUnitId, mShowPlacement, ad.getSize().toString(), ad.getNetworkName(),
                            waterfallName, networkResponses, ad.getCreativeId(), ad.getRevenue());
                }
            }
        });
        maxAdView.setRevenueListener(this::reportRevenue);
        MaxAdFormat adFormat = MaxAdFormat.BANNER;
        // The width fills the parent, and the height is the format's adaptive height passed
        // through AppLovinSdkUtils.dpToPx.
        int heightDp = adFormat.getAdaptiveSize(mActivity).getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx(mActivity, heightDp);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx);
        maxAdView.setLayoutParams(layoutParams);
        maxAdView.setExtraParameter("adaptive_banner", String.valueOf(mAdaptive));
        // An empty or null placement leaves the view without a placement.
        if (!TextUtils.isEmpty(placement)) {
            maxAdView.setPlacement(placement);
        }
        MaxAdUtils.configure(maxAdView, OxAdSdkManager.getInstance().isDebugEnabled());
        // When a bid slot resolves, the load waits for the bid callback. Either outcome is
        // attached to the view as a local extra parameter before loadMaxAd runs.
        boolean slotReady = ApsAdHelper.resolveBannerSlot(OxAdSdkManager.getInstance().getContext());
        if (slotReady) {
            MaxAdView requestedView = maxAdView;
            ApsAdHelper.loadBannerAd(OxAdSdkManager.getInstance().getContext(), new ApsAdHelper.BidListener() {
                @Override
                public void onSuccess(@NonNull DTBAdResponse response) {
                    // The view may have been destroyed or replaced by a later load while the bid
                    // was pending, and in that case loading is skipped.
                    if (maxAdView != requestedView) {
                        return;
                    }
                    maxAdView.setLocalExtraParameter("amazon_ad_response", response);
                    loadMaxAd();
                }

                @Override
                public void onFailure(@NonNull AdError adError) {
                    if (maxAdView != requestedView) {
                        return;
                    }
                    maxAdView.setLocalExtraParameter("amazon_ad_error", adError);
                    loadMaxAd();
                }
            });
        } else {
            loadMaxAd();
        }
    }

    @Override
    public void setExtraParametersForMax(@NonNull String key, @Nullable String value) {
        if (maxAdView != null) {
            maxAdView.setExtraParameter(key, value);
        }
        mMaxExtraParameterMap.put(key, value);
    }

    @Override
    public void showAd(ViewGroup adContainer) {
        showAd(adContainer, null);
    }


    @Override
    public void showAd(ViewGroup adContainer, String placement) {
        if (maxAdView == null || adContainer == null) {
            // Reported through clientInvokingShowAd and then abandoned; no view is attached.
            clientInvokingShowAd(placement, "AdView is null or AdContainer is null");
            return;
        }
        String error = null;
        if (!isReady()) {
            error = "Ad Not Ready";
        }
        // Runs on every attempt, including success with a null error, and a not-ready view is
        // still attached.
        clientInvokingShowAd(placement, error);
        // An attached view hidden by hidAd is made visible again, with refresh resumed only if
        // autoRefresh is still true. Returning here skips super.showAd, so show tracking occurs
        // once per attachment.
        if (maxAdView.getParent() != null) {
            if (maxAdView.getVisibility() == View.GONE) {
                maxAdView.setVisibility(View.VISIBLE);
                if (autoRefresh) {
                    startAutoRefresh();
                }
            }
            return;
        }
        adContainer.removeAllViews();
        adContainer.addView(maxAdView);
        maxAdView.setVisibility(View.VISIBLE);
        if (autoRefresh) {
            startAutoRefresh();
        }
        super.showAd(adContainer, placement);
    }

    @Override
    public void hidAd() {
        if (maxAdView != null
                && maxAdView.getParent() != null) {
            maxAdView.setVisibility(View.GONE);
            // Pauses without touching autoRefresh, so hiding is not treated as the caller stopping
            // refresh.
            pauseAutoRefresh();
        }
    }

    @Override
    public boolean isReady() {
        return adLoaded;
    }

    @Override
    public void startAutoRefresh() {
        // Sets the flag even when there is no view, so the next load leaves refresh running.
        autoRefresh = true;
        if (maxAdView != null) {
            maxAdView.startAutoRefresh();
        }
    }

    @Override
    public void stopAutoRefresh() {
        // Clearing the flag also makes loadMaxAd pause refresh on every later load.
        autoRefresh = false;
        pauseAutoRefresh();
    }

    @Override
    public void destroyAd() {
        if (maxAdView != null) {
            maxAdView.destroy();
        }
        maxAdView = null;
        super.destroyAd();
    }

    private void pauseAutoRefresh() {
        if (maxAdView != null) {
            // Every pause, whether from hidAd or stopAutoRefresh, sets this parameter on the view
            // just before stopping refresh.
            maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            maxAdView.stopAutoRefresh();
        }
    }

    private void loadMaxAd() {
        // When the caller has stopped refresh, it is paused before the request starts, so a new
        // load does not restart it.
        if (!autoRefresh) {
            pauseAutoRefresh();
        }
        // maxAdView must be non-null here: the bid callbacks check it, and the direct path runs
        // right after the view is created.
        maxAdView.loadAd();
    }

    private void reportRevenue(MaxAd ad) {
        // Revenue is tracked with the placement from the latest showAd.
        RevenueTracker.trackMaxRevenue(ad, mShowPlacement);
    }

    protected void applyExtraParameters(@NonNull MaxAdView maxAdView) {
        // Each stored pair is set on the new view, so parameters given before or between loads
        // carry over when the view is recreated.
        if (mMaxExtraParameterMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : mMaxExtraParameterMap.entrySet()) {
            maxAdView.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }
}
