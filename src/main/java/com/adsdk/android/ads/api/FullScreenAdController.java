package com.adsdk.android.ads.api;

import android.app.Activity;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.internal.AdEventListener;

import ads.analytics.AdEvents;

/**
 * What interstitial and rewarded ads share: the app's listener, reload after failure, the show,
 * load and limitation reports, and the handling of the network's callbacks, which subclasses' event
 * reporters pass on: each updates the status, tells the app's listener and sends the event to
 * AdEvents under the format's name.
 */
public abstract class FullScreenAdController<L extends AdEventListener> extends BaseAdController {

    private final String mFormat;
    protected L mAdListener;
    /**
     * Whether a failed load or display loads again; set per ad unit by the game. Public, as in
     * BaseAdController, for the SDK callback classes in the formats' packages.
     */
    public boolean mReload;
    public boolean mIsReloadingInLoadFailed;
    public boolean mIsReloadingInDisplayFailed;

    protected FullScreenAdController(Activity activity, @NonNull String adUnitId, String format) {
        super(activity, adUnitId);
        mFormat = format;
    }

    public void setAdListener(L adListener) {
        mAdListener = adListener;
    }

    public void setReloadAfterFailed(boolean reload) {
        mReload = reload;
    }

    protected void onLoaded(@NonNull String adUnitId, @Nullable String placement, long duration,
                            @Nullable String adSize, @Nullable String networkName, @Nullable String waterfallName,
                            int networkResponses, long latency, @Nullable String creativeId, double revenue) {
        mAdStatus = "Ad load success";
        mNetworkName = networkName;
        mCreativeId = creativeId;
        if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
        AdEvents.reportAdLoaded(mFormat, adUnitId, placement, duration, adSize, networkName, waterfallName,
                networkResponses, latency, creativeId, revenue);
    }

    protected void onLoadFailed(@NonNull String adUnitId, String error, @Nullable String placement, long duration) {
        mAdStatus = "Ad load failed";
        if (mAdListener != null) {
            mAdListener.onAdLoadFailed(adUnitId, error);
        }
        AdEvents.reportAdFailed(mFormat, mAdUnitId, placement, error, duration);
    }

    protected void onDisplayed(@Nullable String placement, @Nullable String adSize, @Nullable String networkName,
                               @Nullable String waterfallName, int networkResponses, long latency,
                               @Nullable String creativeId, double revenue) {
        mAdStatus = "Ad has already shown";
        // The close reports its showing time from here.
        mShowingTimestamp = System.currentTimeMillis();
        if (mAdListener != null) {
            mAdListener.onAdDisplayed();
        }
        AdEvents.reportAdImpression(mFormat, mAdUnitId, placement, adSize, networkName, waterfallName,
                networkResponses, latency, creativeId, revenue);
    }

    protected void onDisplayFailed(@NonNull String adUnitId, @Nullable String error, @Nullable String placement,
                                   @Nullable String adSize, @Nullable String networkName, @Nullable String waterfallName,
                                   int networkResponses, @Nullable String creativeId, long duration) {
        if (mAdListener != null) {
            mAdListener.onAdDisplayFailed(adUnitId, error);
        }
        AdEvents.reportAdShowFailed(mFormat, mAdUnitId, placement, adSize, networkName, waterfallName,
                networkResponses, creativeId, error, duration);
    }

    protected void onClosed(@Nullable String placement, @Nullable String adSize, @Nullable String networkName,
                            @Nullable String waterfallName, int networkResponses, long latency,
                            @Nullable String creativeId, double revenue, long showingTime) {
        if (mAdListener != null) {
            mAdListener.onAdClosed();
        }
        AdEvents.reportAdClose(mFormat, mAdUnitId, placement, adSize, networkName, waterfallName,
                networkResponses, latency, creativeId, revenue, showingTime);
    }

    protected void onClicked(@Nullable String placement, @Nullable String adSize, @Nullable String networkName,
                             @Nullable String waterfallName, int networkResponses, @Nullable String creativeId,
                             double revenue) {
        if (mAdListener != null) {
            mAdListener.onAdClicked();
        }
        AdEvents.reportAdClick(mFormat, mAdUnitId, placement, adSize, networkName, waterfallName,
                networkResponses, creativeId, revenue);
    }

    public void showAd() {
        showAd(null);
    }

    /**
     * Subclasses call this once the show has passed their checks, just before the ad is shown.
     */
    @CallSuper
    public void showAd(String placement) {
        mShowPlacement = placement;
        AdEvents.reportAdShowing(mFormat, mAdUnitId, placement);
    }

    @CallSuper
    @Override
    protected void loadAdInternal(String placement) {
        mAdStatus = "Ad is loading";
        mLoadPlacement = placement;
        mRequestTimestamp = System.currentTimeMillis();
        AdEvents.reportAdRequest(mFormat, mAdUnitId, placement);
    }

    @Override
    public void onClientShowingLimitation(@NonNull String limitation) {
        onClientShowingLimitation(null, limitation);
    }

    /**
     * A refusal by the game; the description gets the status and interval while no ad is ready.
     */
    @Override
    public void onClientShowingLimitation(@Nullable String placement, @NonNull String limitation) {
        if (!isReady()) {
            limitation = appendLimitation(limitation);
        }
        AdEvents.reportAdShow(mFormat, mAdUnitId, placement, limitation);
    }

    @CallSuper
    @Override
    protected void clientInvokingShowAd(@Nullable String placement, @Nullable String error) {
        if ("Ad Not Ready".equals(error)) {
            error = appendLimitation(error);
        }
        AdEvents.reportAdShow(mFormat, mAdUnitId, placement, error);
        super.clientInvokingShowAd(placement, error);
    }

    /**
     * Subclasses release their ad first. Callbacks still in flight then reach no app listener.
     */
    @CallSuper
    @Override
    public void destroyAd() {
        mAdListener = null;
        mAdStatus = "Ad is idle";
    }
}
