/*
 * Base for banner ad controllers: createAd picks a concrete helper, subclasses build the network
 * view and call loadAdInternal and showAd through super, and their network callbacks reach the
 * shared mInternalAdListener. That listener updates the shared fields mNetworkName, mCreativeId
 * and mAdStatus, forwards each event to the app's BannerAdListener when one is set, and sends it
 * to AdEvents. Subclasses must keep the @CallSuper calls so that request time, status and
 * tracking stay consistent. destroyAd drops the app listener, so later callbacks are tracked but
 * no longer forwarded to the app.
 */
package com.adsdk.android.ads.banner;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.api.AdViewer;
import com.adsdk.android.ads.api.BaseAdController;
import com.adsdk.android.ads.internal.DebugLog;

import ads.analytics.AdEvents;

public abstract class OxBannerAdHelper extends BaseAdController implements AdViewer {

    private static final String TAG = "OxBannerAd";
    /**
     * Subclasses read this when they build the view in loadAdInternal, so a change through
     * setAdaptive affects the next load, not a banner already loaded.
     */
    protected boolean mAdaptive = true;
    private BannerAdListener mAdListener;

    /**
     * Banners report load success, load failure, click and display, plus opening, expanding and
     * collapsing.
     */
    protected BannerInternalAdListener mInternalAdListener = new BannerInternalAdListener() {
        @Override
        public void reportAdLoaded(@NonNull String adUnitId, @Nullable String placement, long duration,
                                @Nullable String adSize, @Nullable String networkName,
                                @Nullable String waterfallName, int networkResponses, long latency,
                                @Nullable String creativeId, double revenue) {
            DebugLog.log(TAG, "Ad loaded for " + adUnitId);
            // Stored so a later showAd can attach the network and creative to its tracking event.
            mNetworkName = networkName;
            mCreativeId = creativeId;
            mAdStatus = "Ad load success";
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
            AdEvents.reportAdLoaded("banner", adUnitId, placement, duration, adSize, networkName,
                    waterfallName, networkResponses, latency, creativeId, revenue);
        }

        @Override
        public void onCollapsed() {
            if (mAdListener != null) {
                mAdListener.onAdCollapsed();
            }
        }

        // Subclasses call reportAdOpened when their view opens, and it reaches the app as onAdOpened.
        @Override
        public void reportAdOpened() {
            if (mAdListener != null) {
                mAdListener.onAdOpened();
            }
        }

        @Override
        public void reportAdLoadFailed(@NonNull String adUnitId, String error,
                                @Nullable String placement, long duration) {
            DebugLog.log(TAG, "Ad failed to load for " + adUnitId + ", error info: " + error);
            mAdStatus = "Ad load failed";
            if (mAdListener != null) {
                mAdListener.onAdLoadFailed(adUnitId, error);
            }
            AdEvents.reportAdFailed("banner", mAdUnitId, placement, error, duration);
        }

        @Override
        public void reportAdClicked(@NonNull String adUnitId, @Nullable String placement, @Nullable String adSize,
                                @Nullable String networkName, @Nullable String waterfallName, int networkResponses,
                                @Nullable String creativeId, double revenue) {
            DebugLog.log(TAG, "Ad clicked for " + adUnitId);
            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }
            AdEvents.reportAdClick("banner", mAdUnitId, placement, adSize, networkName, waterfallName,
                    networkResponses, creativeId, revenue);
        }

        @Override
        public void reportAdDisplayed(@NonNull String adUnitId, @Nullable String placement, @Nullable String adSize,
                                @Nullable String networkName,
                                @Nullable String waterfallName, int networkResponses, long latency,
                                @Nullable String creativeId, double revenue) {
            DebugLog.log(TAG, "Ad displayed for " + adUnitId);
            mAdStatus = "Ad has already shown";
            if (mAdListener != null) {
                mAdListener.onAdDisplayed();
            }
            AdEvents.reportAdImpression("banner", mAdUnitId, placement, adSize, networkName, waterfallName,
                    networkResponses, latency, creativeId, revenue);
        }

        @Override
        public void onExpanded() {
            if (mAdListener != null) {
                mAdListener.onAdExpanded();
            }
        }
    };

    /**
     * Platform value 0 returns a MaxBannerHelper, and any other value returns an
     * AdMobBannerHelper.
     */
    public static OxBannerAdHelper createAd(Activity activity, @NonNull String adUnitId) {
        int mediationPlatform = OxAdSdkManager.getInstance()
                .getMediationPlatform(activity);
        if (mediationPlatform == 0) {
            return new MaxBannerHelper(activity, adUnitId);
        }
        return new AdMobBannerHelper(activity, adUnitId);
    }

    protected OxBannerAdHelper(Activity activity, @NonNull String adUnitId) {
        super(activity, adUnitId);
    }

    public void setAdListener(BannerAdListener adListener) {
        this.mAdListener = adListener;
    }

    public void setAdaptive(boolean adaptive) {
        this.mAdaptive = adaptive;
    }

    /**
     * Subclasses call this only when they first attach the view, so show tracking happens once per
     * attachment and not on every unhide. The mShowPlacement set here is what later click,
     * impression and revenue events report.
     */
    @CallSuper
    public void showAd(ViewGroup adContainer, String placement) {
        DebugLog.log(TAG, "show ad for " + mAdUnitId);
        this.mShowPlacement = placement;
        AdEvents.reportAdShowing("banner", mAdUnitId, placement);
    }

    @Override
    public void onClientShowingLimitation(@NonNull String limitation) {
        // Delegates with a null placement.
        onClientShowingLimitation(null, limitation);
    }

    @Override
    public void onClientShowingLimitation(@Nullable String placement,
                                          @NonNull String limitation) {
        // A not-ready ad has its description passed through appendLimitation before tracking,
        // while a ready ad is tracked with the description unchanged.
        if (!isReady()) {
            limitation = appendLimitation(limitation);
        }
        AdEvents.reportAdShow("banner", mAdUnitId, placement, limitation);
    }

    @CallSuper
    @Override
    protected void clientInvokingShowAd(@Nullable String placement, @Nullable String error) {
        // Matches the exact string that the subclasses' showAd passes when isReady is false. Any
        // other error, or null on success, is tracked unchanged.
        if ("Ad Not Ready".equals(error)) {
            error = appendLimitation(error);
        }
        AdEvents.reportAdShow("banner", mAdUnitId, placement, error);
        super.clientInvokingShowAd(placement, error);
    }

    @CallSuper
    @Override
    protected void loadAdInternal(String placement) {
        DebugLog.log(TAG, "Loading ad for " + mAdUnitId);
        mAdStatus = "Ad is loading";
        // This is the start time that the subclass load callbacks pass to getDuration, so it must
        // be set before the network request is issued, as the subclasses ensure by calling super
        // first.
        mRequestTimestamp = System.currentTimeMillis();
        AdEvents.reportAdRequest("banner", mAdUnitId, placement);
    }

    @CallSuper
    @Override
    public void destroyAd() {
        DebugLog.log(TAG, "destroy ad for " + mAdUnitId);
        // Only clears the app listener and status. Releasing the network view is left to the
        // subclass, which calls this after destroying it.
        mAdListener = null;
        mAdStatus = "Ad is idle";
    }


    /**
     * Subclasses map these onto their view's refresh control, and their showAd calls
     * startAutoRefresh whenever the view becomes visible.
     */
    public abstract void startAutoRefresh();

    public abstract void stopAutoRefresh();

}
