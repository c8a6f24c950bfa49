/*
 * Applies the interstitial base's bridge to rewarded ads, with the rewarded listener type and the
 * format "rewarded". The six shared reports forward to FullScreenAdController's handlers, while
 * the video start, video completion and reward reports are handled here. Those three reach the app
 * only through mAdListener null checks, so after destroyAd clears the listener they go silent,
 * though a reward still sends its analytics event. createAd picks the MAX or AdMob helper from the
 * mediation platform for the activity.
 */
package com.adsdk.android.ads.rewarded;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.api.FullScreenAdController;

import ads.analytics.AdEvents;
import ads.rewarded.AdmobRewardedHelper;
import ads.rewarded.RewardInfo;

/**
 * Base for rewarded ads. Subclasses drive the network's ad and report its callbacks to
 * mInternalAdListener; the events are those of OxInterstitialAdHelper, plus the reward and the
 * video start and completion.
 */
public abstract class OxRewardedAdHelper extends FullScreenAdController<RewardedAdListener> {

    /**
     * Anonymous inner class bound to this instance, so mAdListener below is read at each call, not
     * captured when the object was built.
     */
    protected RewardedListenerAdapter mInternalAdListener = new RewardedListenerAdapter() {
        @Override
        public void reportAdLoaded(@NonNull String adUnitId, @Nullable String placement, long duration,
                                @Nullable String adSize, @Nullable String networkName, @Nullable String waterfallName,
                                int networkResponses, long latency, @Nullable String creativeId, double revenue) {
            // Load success sets the status, network name and creative id before the app hears of
            // it.
            onLoaded(adUnitId, placement, duration, adSize, networkName, waterfallName, networkResponses, latency,
                    creativeId, revenue);
        }

        @Override
        public void reportAdLoadFailed(@NonNull String adUnitId, String error, @Nullable String placement, long duration) {
            // Passes the error on to the app's listener and to the failure event.
            onLoadFailed(adUnitId, error, placement, duration);
        }

        @Override
        public void reportAdDisplayed(@NonNull String adUnitId, @Nullable String placement, @Nullable String adSize,
                                @Nullable String networkName, @Nullable String waterfallName, int networkResponses,
                                long latency, @Nullable String creativeId, double revenue) {
            // Drops the reported unit id; the displayed handler uses the controller's own.
            onDisplayed(placement, adSize, networkName, waterfallName, networkResponses, latency, creativeId, revenue);
        }

        @Override
        public void reportAdDisplayFailed(@NonNull String adUnitId, @Nullable String error, @Nullable String placement,
                                @Nullable String adSize, @Nullable String networkName, @Nullable String waterfallName,
                                int networkResponses, @Nullable String creativeId, long duration) {
            // No status change on display failure, only the listener call and the show-failed
            // event.
            onDisplayFailed(adUnitId, error, placement, adSize, networkName, waterfallName, networkResponses,
                    creativeId, duration);
        }

        @Override
        public void reportAdHidden(@NonNull String adUnitId, @Nullable String placement, @Nullable String adSize,
                                @Nullable String networkName, @Nullable String waterfallName, int networkResponses,
                                long latency, @Nullable String creativeId, double revenue, long showingTime) {
            // The close carries the subclass-measured showingTime through unchanged.
            onClosed(placement, adSize, networkName, waterfallName, networkResponses, latency, creativeId, revenue,
                    showingTime);
        }

        @Override
        public void reportAdClicked(@NonNull String adUnitId, @Nullable String placement, @Nullable String adSize,
                                @Nullable String networkName, @Nullable String waterfallName, int networkResponses,
                                @Nullable String creativeId, double revenue) {
            onClicked(placement, adSize, networkName, waterfallName, networkResponses, creativeId, revenue);
        }

        @Override
        public void onVideoStarted() {
            // Video start and completion send no analytics event here, only the app callback.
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
        public void onReward(RewardInfo reward, @NonNull String adUnitId, @Nullable String placement,
                             @Nullable String networkName, @Nullable String waterfallName,
                             int networkResponses, @Nullable String creativeId, double revenue) {
            if (mAdListener != null) {
                // The app hears of the reward before the event is sent, and the event is sent even
                // when no listener is set.
                mAdListener.onUserRewarded(reward);
            }
            // The format literal matches the one given to the constructor, so reward events group
            // with this controller's other events; the ad size is sent as null.
            AdEvents.reportRewardGranted("rewarded", adUnitId, placement, null, networkName, waterfallName,
                    networkResponses, creativeId, revenue);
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
        // "rewarded" tags every event sent through the shared handlers.
        super(activity, adUnitId, "rewarded");
    }
}
