/*
 * Drives a Google Mobile Ads AdView as a banner. loadAdInternal builds a fresh view sized by
 * createAdSize, registers callbacks that turn each SDK event into the matching mInternalAdListener
 * report, and starts the request. adLoaded, set by those callbacks, is what isReady reports.
 * showAd attaches the view to the caller's container once and afterwards only unhides it; auto
 * refresh maps to resuming and pausing the view, and destroyAd releases it.
 */
package com.adsdk.android.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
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

public class AdMobBannerHelper extends OxBannerAdHelper {

    private AdView adView;
    /**
     * Volatile because SDK callbacks write it and isReady reads it. It is reset at the start of
     * every load, so an earlier success does not count for the new request.
     */
    private volatile boolean adLoaded;

    public AdMobBannerHelper(Activity activity, @NonNull String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    protected void loadAdInternal(final String placement) {
        super.loadAdInternal(placement);
        adLoaded = false;

        // A new view on every load means the size from createAdSize and the current mAdaptive
        // value are fixed at load time. The previous view is released first.
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(mActivity);
        adView.setAdSize(createAdSize(mActivity));
        adView.setAdUnitId(mAdUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // The adView check skips reporting once destroyAd has cleared the field. Clicks
                // are reported with no size, creative or value. The network
                // name is the mediation adapter class name when response info exists.
                if (mInternalAdListener != null && adView != null) {
                    ResponseInfo info = adView.getResponseInfo();
                    String networkName = info != null ?
                            info.getMediationAdapterClassName() : null;
                    mInternalAdListener.reportAdClicked(mAdUnitId, mShowPlacement, null, networkName,
                            null, 0, null, 0);
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                adLoaded = false;
                if (mInternalAdListener != null && adView != null) {
                    mInternalAdListener.reportAdLoadFailed(mAdUnitId, loadAdError.getMessage(),
                            placement, getDuration(mRequestTimestamp));
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                // Impressions are reported as displays, which sets the status to shown.
                if (mInternalAdListener != null && adView != null) {
                    ResponseInfo info = adView.getResponseInfo();
                    String networkName = info != null ?
                            info.getMediationAdapterClassName() : null;
                    mInternalAdListener.reportAdDisplayed(mAdUnitId, mShowPlacement, null, networkName,
                            "", 0, 0, null, 0);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded = true;
                if (mInternalAdListener != null && adView != null) {
                    ResponseInfo info = adView.getResponseInfo();
                    String networkName = info != null ?
                            info.getMediationAdapterClassName() : null;
                    // The duration is the getDuration result for the mRequestTimestamp set by
                    // loadAdInternal.
                    mInternalAdListener.reportAdLoaded(mAdUnitId, placement, getDuration(mRequestTimestamp),
                            null, networkName,
                            null, 0, 0, null, 0);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (mInternalAdListener != null) {
                    // The base listener forwards the opening to the app as onAdOpened.
                    mInternalAdListener.reportAdOpened();
                }
            }
        });
        // Paid events go to revenue tracking with the current show placement, so revenue after
        // showAd carries its placement.
        adView.setOnPaidEventListener(this::reportPaidEvent);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void reportPaidEvent(AdValue adValue) {
        // The name stays "unknown" only when there is no view or no response info. Otherwise the
        // adapter class name is used, even if it is null.
        String networkName = "unknown";
        if (adView != null && adView.getResponseInfo() != null) {
            networkName = adView.getResponseInfo().getMediationAdapterClassName();
        }
        RevenueTracker.reportAdMobRevenue(mAdUnitId, "banner", networkName, adValue, mShowPlacement);
    }

    @Override
    public void showAd(ViewGroup adContainer) {
        showAd(adContainer, null);
    }


    @Override
    public void showAd(ViewGroup adContainer, String placement) {
        if (adView == null || adContainer == null) {
            clientInvokingShowAd(placement, "AdView is null or AdContainer is null");
            return;
        }
        // clientInvokingShowAd runs on every call, with a null error when ready. A not-ready ad is
        // still attached and made visible.
        String error = null;
        if (!isReady()) {
            error = "Ad Not Ready";
        }
        clientInvokingShowAd(placement, error);
        // When the view is already attached, only a view hidden by hidAd is made visible and
        // resumed. The method then returns before super.showAd, so show tracking happens once per
        // attachment.
        if (adView.getParent() != null) {
            if (adView.getVisibility() == View.GONE) {
                adView.setVisibility(View.VISIBLE);
                startAutoRefresh();
            }
            return;
        }
        // Clears whatever the container held, so the banner becomes its only child.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adView.setVisibility(View.VISIBLE);
        startAutoRefresh();
        super.showAd(adContainer, placement);
    }

    @Override
    public void hidAd() {
        if (adView != null
                && adView.getParent() != null) {
            // Setting GONE instead of detaching keeps the view in its parent, which lets the next
            // showAd take the unhide branch.
            adView.setVisibility(View.GONE);
            stopAutoRefresh();
        }
    }

    @Override
    public boolean isReady() {
        return adLoaded;
    }


    private AdSize createAdSize(Context context) {
        // Falls back to the fixed standard banner size when adaptive sizing is off or the context
        // is not an Activity.
        if (!(context instanceof Activity) || !mAdaptive) {
            return AdSize.BANNER;
        }
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width to density-independent units. For example, 1080 px at density
        // 2.75 gives 392.7, which is truncated to 392.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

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
        // With no view the method returns before super.destroyAd, so the app listener and status
        // stay as they were.
        if (adView == null) {
            return;
        }
        adView.destroy();
        adView = null;
        super.destroyAd();
    }
}
