package com.adsdk.android.ads.rewarded;

import android.app.Activity;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.api.BaseAdController;

import ads.analytics.AdEvents;
import ads.rewarded.AdmobRewardedHelper;
import ads.rewarded.RewardInfo;

/**
 * Base for rewarded ads. Subclasses drive the network's ad and report its callbacks to
 * mInternalAdListener, which updates the status, tells the app's RewardedAdListener and sends the
 * event to AdEvents; the overloads are those of OxInterstitialAdHelper, plus the reward and the
 * video start and completion.
 */
public abstract class OxRewardedAdHelper extends BaseAdController {

    private static final String FORMAT = "rewarded";
    private RewardedAdListener mAdListener;
    /**
     * Whether a failed load or display loads again; set per ad unit by the game.
     */
    protected boolean mReload;
    protected boolean mIsReloadingInLoadFailed;
    protected boolean mIsReloadingInDisplayFailed;

    protected RewardedListenerAdapter mInternalAdListener = new RewardedListenerAdapter() {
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

        @Override
        public void onVideoStarted() {
            if (mAdListener != null) {
                mAdListener.onRewardedVideoStarted();
            }
        }

        @Override
        public void onVideoCompleted() {
            if (mAdListener != null) {
                mAdListener.onRewardedVideoCompleted();
            }
        }

        @Override
        public void onReward(RewardInfo reward, @NonNull String adUnit, @Nullable String showScene,
                             @Nullable String adSource, @Nullable String adSourceName,
                             int latencyResponsesCount, @Nullable String placementAdKey, double revenue) {
            if (mAdListener != null) {
                mAdListener.onUserRewarded(reward);
            }
            AdEvents.reportRewardGranted(FORMAT, adUnit, showScene, null, adSource, adSourceName,
                    latencyResponsesCount, placementAdKey, revenue);
        }
    };

    /**
     * Platform value 0 returns the MAX helper, and any other value the AdMob one.
     */
    public static OxRewardedAdHelper createAd(Activity activity, @NonNull String adUnitId) {
        if (OxAdSdkManager.getInstance().getMediationPlatform(activity) == 0) {
            return new MaxRewardedHelper(activity, adUnitId);
        }
        return new AdmobRewardedHelper(activity, adUnitId);
    }

    protected OxRewardedAdHelper(Activity activity, @NonNull String adUnitId) {
        super(activity, adUnitId);
    }

    public void setAdListener(RewardedAdListener adListener) {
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
