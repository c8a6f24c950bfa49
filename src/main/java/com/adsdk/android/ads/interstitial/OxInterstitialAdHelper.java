package com.adsdk.android.ads.interstitial;

import android.app.Activity;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.api.BaseAdController;

import ads.analytics.AdEvents;

/**
 * Base for interstitial ads. Subclasses drive the network's ad and report its callbacks to
 * mInternalAdListener, which updates the status, tells the app's InterstitialAdListener and sends
 * the event to AdEvents. The overload tells the event: ten arguments with the duration third for a
 * load, four for a failed load, nine ending in a revenue for a display, nine ending in a duration
 * for a failed display, ten ending in the showing time for a close and eight for a click.
 */
public abstract class OxInterstitialAdHelper extends BaseAdController {

    private static final String FORMAT = "interstitial";
    private InterstitialAdListener mAdListener;
    /**
     * Whether a failed load or display loads again; set per ad unit by the game.
     */
    protected boolean mReload;
    protected boolean mIsReloadingInLoadFailed;
    protected boolean mIsReloadingInDisplayFailed;

    protected DefaultAdListener mInternalAdListener = new DefaultAdListener() {
        @Override
        public void reportEvent(@NonNull String adUnitId, @Nullable String placement, long duration,
                                @Nullable String adSize, @Nullable String networkName, @Nullable String waterfallName,
                                int networkResponses, long latency, @Nullable String creativeId, double revenue) {
            mAdStatus = "Ad load success";
            mNetworkName = networkName;
            mCreativeId = creativeId;
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
            AdEvents.reportAdLoaded(FORMAT, adUnitId, placement, duration, adSize, networkName, waterfallName,
                    networkResponses, latency, creativeId, revenue);
        }

        @Override
        public void reportEvent(@NonNull String adUnitId, String error, @Nullable String placement, long duration) {
            mAdStatus = "Ad load failed";
            if (mAdListener != null) {
                mAdListener.onAdLoadFailed(adUnitId, error);
            }
            AdEvents.reportAdFailed(FORMAT, mAdUnitId, placement, error, duration);
        }

        @Override
        public void reportEvent(@NonNull String adUnitId, @Nullable String placement, @Nullable String adSize,
                                @Nullable String networkName, @Nullable String waterfallName, int networkResponses,
                                long latency, @Nullable String creativeId, double revenue) {
            mAdStatus = "Ad has already shown";
            // The close reports its showing time from here.
            mShowingTimestamp = System.currentTimeMillis();
            if (mAdListener != null) {
                mAdListener.onAdDisplayed();
            }
            AdEvents.reportAdImpression(FORMAT, mAdUnitId, placement, adSize, networkName, waterfallName,
                    networkResponses, latency, creativeId, revenue);
        }

        @Override
        public void reportEvent(@NonNull String adUnitId, @Nullable String error, @Nullable String placement,
                                @Nullable String adSize, @Nullable String networkName, @Nullable String waterfallName,
                                int networkResponses, @Nullable String creativeId, long duration) {
            if (mAdListener != null) {
                mAdListener.onAdDisplayFailed(adUnitId, error);
            }
            AdEvents.reportAdShowFailed(FORMAT, mAdUnitId, placement, adSize, networkName, waterfallName,
                    networkResponses, creativeId, error, duration);
        }

        @Override
        public void reportEvent(@NonNull String adUnitId, @Nullable String placement, @Nullable String adSize,
                                @Nullable String networkName, @Nullable String waterfallName, int networkResponses,
                                long latency, @Nullable String creativeId, double revenue, long showingTime) {
            if (mAdListener != null) {
                mAdListener.onAdClosed();
            }
            AdEvents.reportAdClose(FORMAT, mAdUnitId, placement, adSize, networkName, waterfallName,
                    networkResponses, latency, creativeId, revenue, showingTime);
        }

        @Override
        public void reportEvent(@NonNull String adUnitId, @Nullable String placement, @Nullable String adSize,
                                @Nullable String networkName, @Nullable String waterfallName, int networkResponses,
                                @Nullable String creativeId, double revenue) {
            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }
            AdEvents.reportAdClick(FORMAT, mAdUnitId, placement, adSize, networkName, waterfallName,
                    networkResponses, creativeId, revenue);
        }
    };

    /**
     * Platform value 0 returns the MAX adapter, and any other value the AdMob one.
     */
    public static OxInterstitialAdHelper createAd(Activity activity, @NonNull String adUnitId) {
        if (OxAdSdkManager.getInstance().getMediationPlatform(activity) == 0) {
            return new AppLovinInterstitialAdapter(activity, adUnitId);
        }
        return new AdMobInterstitialAdapter(activity, adUnitId);
    }

    protected OxInterstitialAdHelper(Activity activity, @NonNull String adUnitId) {
        super(activity, adUnitId);
    }

    public void setAdListener(InterstitialAdListener adListener) {
        mAdListener = adListener;
    }

    public void setReloadAfterFailed(boolean reload) {
        mReload = reload;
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
        AdEvents.reportAdShowing(FORMAT, mAdUnitId, placement);
    }

    @CallSuper
    @Override
    protected void loadAdInternal(String placement) {
        mAdStatus = "Ad is loading";
        mLoadPlacement = placement;
        mRequestTimestamp = System.currentTimeMillis();
        AdEvents.reportAdRequest(FORMAT, mAdUnitId, placement);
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
        AdEvents.reportAdShow(FORMAT, mAdUnitId, placement, limitation);
    }

    @CallSuper
    @Override
    protected void clientInvokingShowAd(@Nullable String placement, @Nullable String error) {
        if ("Ad Not Ready".equals(error)) {
            error = appendLimitation(error);
        }
        AdEvents.reportAdShow(FORMAT, mAdUnitId, placement, error);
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
