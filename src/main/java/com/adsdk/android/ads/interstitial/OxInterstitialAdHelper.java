/*
 * Bridges a network adapter's event reports to the shared controller logic. Each
 * mInternalAdListener method forwards to the matching FullScreenAdController handler, which
 * updates status, informs the app's InterstitialAdListener and sends the event under the format
 * name "interstitial". createAd picks the concrete adapter from the mediation platform that the
 * SDK manager reports for the activity, so callers hold only this base type.
 */
package com.adsdk.android.ads.interstitial;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.api.FullScreenAdController;

/**
 * Base for interstitial ads. Subclasses drive the network's ad and report its callbacks to
 * mInternalAdListener, one method per event: loaded, load failed, displayed, display failed,
 * hidden (the close) and clicked.
 */
public abstract class OxInterstitialAdHelper extends FullScreenAdController<InterstitialAdListener> {

    /**
     * An anonymous inner class: its calls reach the enclosing instance's handlers, so each ad
     * object reports to its own status, listener and unit id.
     */
    protected DefaultAdListener mInternalAdListener = new DefaultAdListener() {
        @Override
        public void reportAdLoaded(@NonNull String adUnitId, @Nullable String placement, long duration,
                                @Nullable String adSize, @Nullable String networkName, @Nullable String waterfallName,
                                int networkResponses, long latency, @Nullable String creativeId, double revenue) {
            // The load event carries the reported adUnitId, while the later handlers send their
            // events under the controller's mAdUnitId.
            onLoaded(adUnitId, placement, duration, adSize, networkName, waterfallName, networkResponses, latency,
                    creativeId, revenue);
        }

        @Override
        public void reportAdLoadFailed(@NonNull String adUnitId, String error, @Nullable String placement, long duration) {
            // The status is set to load failed before the listener runs, and the error string
            // reaches both the app's listener and the failure event.
            onLoadFailed(adUnitId, error, placement, duration);
        }

        @Override
        public void reportAdDisplayed(@NonNull String adUnitId, @Nullable String placement, @Nullable String adSize,
                                @Nullable String networkName, @Nullable String waterfallName, int networkResponses,
                                long latency, @Nullable String creativeId, double revenue) {
            // The reported adUnitId is not passed on; the displayed handler works from the
            // controller's own unit id.
            onDisplayed(placement, adSize, networkName, waterfallName, networkResponses, latency, creativeId, revenue);
        }

        @Override
        public void reportAdDisplayFailed(@NonNull String adUnitId, @Nullable String error, @Nullable String placement,
                                @Nullable String adSize, @Nullable String networkName, @Nullable String waterfallName,
                                int networkResponses, @Nullable String creativeId, long duration) {
            // Unlike the load-failure path, the display-failure handler leaves mAdStatus unchanged
            // and only tells the listener and sends the show-failed event.
            onDisplayFailed(adUnitId, error, placement, adSize, networkName, waterfallName, networkResponses,
                    creativeId, duration);
        }

        @Override
        public void reportAdHidden(@NonNull String adUnitId, @Nullable String placement, @Nullable String adSize,
                                @Nullable String networkName, @Nullable String waterfallName, int networkResponses,
                                long latency, @Nullable String creativeId, double revenue, long showingTime) {
            // The hidden report is the close; showingTime is whatever the subclass measured,
            // passed through unchanged.
            onClosed(placement, adSize, networkName, waterfallName, networkResponses, latency, creativeId, revenue,
                    showingTime);
        }

        @Override
        public void reportAdClicked(@NonNull String adUnitId, @Nullable String placement, @Nullable String adSize,
                                @Nullable String networkName, @Nullable String waterfallName, int networkResponses,
                                @Nullable String creativeId, double revenue) {
            // Clicks carry no latency, matching the click event's fields.
            onClicked(placement, adSize, networkName, waterfallName, networkResponses, creativeId, revenue);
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
        // The format string "interstitial" tags every event this controller reports.
        super(activity, adUnitId, "interstitial");
    }
}
