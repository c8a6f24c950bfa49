/*
 * Wraps a Google Mobile Ads AdView sized as a medium rectangle behind the OxMrecAdHelper contract.
 * loadAdInternal destroys any previous view, builds a new one and attaches a listener. That
 * listener sets the volatile loaded flag and forwards load, failure, open, click and impression
 * events to the inherited mInternalAdListener. showAd attaches the view to the caller's container
 * once and afterwards only makes it visible again. hidAd and the refresh methods map to visibility
 * changes plus AdView pause and resume, and paid events go to RevenueTracker with the adapter
 * class name as the network.
 */
package com.adsdk.android.ads.mrec;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

import ads.analytics.RevenueTracker;

public class GoogleMrecAd extends OxMrecAdHelper {

    private AdView adView;
    /**
     * Written by the AdView listener callbacks and read by isReady; it is reset to false at the
     * start of each load.
     */
    private volatile boolean loaded;

    public GoogleMrecAd(Activity activity, String adUnitId) {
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
        // With no view (before any load or after destroyAd) or no container, the show attempt is
        // still reported with an error and nothing is displayed.
        if (adView == null || adContainer == null) {
            clientInvokingShowAd(showPlacement, "AdView is null or AdContainer is null");
            return;
        }
        // A not-ready ad is still attached and shown; the error only goes into the show report,
        // where the helper adds the limitation text.
        String error = isReady() ? null : "Ad Not Ready";
        clientInvokingShowAd(showPlacement, error);
        // Already attached: only a hidden (GONE) view is made visible and resumed. The base showAd
        // is skipped, so mShowPlacement and the showing event keep their values from the first
        // attach.
        if (adView.getParent() != null) {
            if (adView.getVisibility() == View.GONE) {
                adView.setVisibility(View.VISIBLE);
                startAutoRefresh();
            }
            return;
        }
        // First attach clears the container so the ad view is its only child.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adView.setVisibility(View.VISIBLE);
        startAutoRefresh();
        super.showAd(adContainer, showPlacement);
    }

    @Override
    public void hidAd() {
        // Only an attached view can be hidden; it stays in its parent, so a later showAd takes the
        // re-show path above.
        if (adView == null || adView.getParent() == null) {
            return;
        }
        adView.setVisibility(View.GONE);
        stopAutoRefresh();
    }

    /**
     * Refresh is tied to the AdView lifecycle: resume restarts it and pause in stopAutoRefresh
     * halts it, with no separate flag as in MaxMrecAd.
     */
    @Override
    public void startAutoRefresh() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void stopAutoRefresh() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void destroyAd() {
        // Returns before the base destroyAd when no view exists, so the client listener and status
        // are left as they were.
        if (adView == null) {
            return;
        }
        adView.destroy();
        // Clearing the field turns later show, hide and refresh calls into no-ops until the next
        // load.
        adView = null;
        super.destroyAd();
    }

    @Override
    protected void loadAdInternal(String placement) {
        // The base call runs first because it stamps mRequestTimestamp, which the callbacks below
        // use for the load duration.
        super.loadAdInternal(placement);
        loaded = false;
        // The previous view is released before it is replaced.
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(mActivity);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(mAdUnitId);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                loaded = true;
                // The adView check skips reporting once destroyAd has run; the network name stays
                // null when no ResponseInfo is available.
                if (mInternalAdListener != null && adView != null) {
                    String networkClassName = null;
                    ResponseInfo response = adView.getResponseInfo();
                    if (response != null) {
                        networkClassName = response.getMediationAdapterClassName();
                    }
                    // Size, waterfall, creative and revenue are not taken from the Google SDK
                    // here, so they are passed as null or 0.
                    mInternalAdListener.reportAdLoaded(mAdUnitId, placement, getDuration(mRequestTimestamp),
                            null, networkClassName, null, 0,
                            0, null, 0);
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                loaded = false;
                if (mInternalAdListener != null && adView != null) {
                    mInternalAdListener.reportAdLoadFailed(mAdUnitId,
                            adError.getMessage(), placement, getDuration(mRequestTimestamp));
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (mInternalAdListener != null) {
                    mInternalAdListener.reportAdOpened();
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (mInternalAdListener != null && adView != null) {
                    String networkClassName = null;
                    ResponseInfo response = adView.getResponseInfo();
                    if (response != null) {
                        networkClassName = response.getMediationAdapterClassName();
                    }
                    // Clicks and impressions use mShowPlacement from the latest showAd, while load
                    // events use the placement captured for this load.
                    mInternalAdListener.reportAdClicked(mAdUnitId, mShowPlacement,
                            null, networkClassName, null, 0,
                            null, 0);
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (mInternalAdListener != null && adView != null) {
                    String networkClassName = null;
                    ResponseInfo response = adView.getResponseInfo();
                    if (response != null) {
                        networkClassName = response.getMediationAdapterClassName();
                    }
                    // Impressions are reported as displays.
                    mInternalAdListener.reportAdDisplayed(mAdUnitId, mShowPlacement,
                            null, networkClassName, "", 0,
                            0, null, 0);
                }
            }
        });
        adView.setOnPaidEventListener(adValue -> {
            reportPaidEvent(adValue);
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void reportPaidEvent(AdValue adValue) {
        String networkName = "unknown";
        // The network name keeps its default when the view is gone or has no response info;
        // revenue is labelled with the banner format.
        if (adView != null && adView.getResponseInfo() != null) {
            networkName = adView.getResponseInfo().getMediationAdapterClassName();
        }
        RevenueTracker.reportAdMobRevenue(mAdUnitId, "banner", networkName, adValue, mShowPlacement);
    }
}
