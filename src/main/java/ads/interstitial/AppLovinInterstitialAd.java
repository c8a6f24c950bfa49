/*
 * Wraps an AppLovin MAX interstitial. Each load builds a fresh MaxInterstitialAd, attaches an
 * event listener and a revenue listener, and then starts loading. show calls showAd with the
 * placement, once the ad reports ready. Every MAX callback converts the MaxAd and its optional
 * waterfall into the shared event arguments and passes them to the inherited eventListener, which
 * keeps status and shownTime in InterstitialAdBase. Readiness needs both a held ad object and the
 * MAX ready flag.
 */
package ads.interstitial;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import ads.analytics.RevenueTracker;

public class AppLovinInterstitialAd extends InterstitialAdBase {
    /**
     * This instance's own ad object; a load or reset replaces or destroys only this one.
     */
    private MaxInterstitialAd maxInterstitial;
    private int loadAttempts;

    @Override
    public boolean isReady() {
        return maxInterstitial != null && maxInterstitial.isReady();
    }

    public AppLovinInterstitialAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    protected void doLoadAd(String placement) {
        // Each load creates a new MAX ad object, after destroying the previous one. Both listeners
        // are attached before loadAd so that no callback is missed.
        if (maxInterstitial != null)
            maxInterstitial.destroy();

        maxInterstitial = new MaxInterstitialAd(adUnitId, activity);

        maxInterstitial.setListener(new MaxAdListener() {

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                loadAttempts = 0;

                if (eventListener != null) {
                    // The waterfall may be null; then the name is null and the count and latency
                    // are -1.
                    MaxAdWaterfallInfo adWaterfallInfo = maxAd.getWaterfall();
                    String waterfallName = adWaterfallInfo != null ? adWaterfallInfo.getName() : null;
                    int networkSize = adWaterfallInfo != null ? adWaterfallInfo.getNetworkResponses().size() : -1;
                    long latency = adWaterfallInfo != null ? adWaterfallInfo.getLatencyMillis() : -1L;

                    // Reports the placement given to this load, captured by the listener, and the
                    // MAX network name where the AdMob wrapper sends an adapter class name.
                    eventListener.onLoadSuccess(adUnitId, placement, elapsedSince(loadStartTime), null, maxAd.getNetworkName(),
                            waterfallName, networkSize, latency, maxAd.getCreativeId(), maxAd.getRevenue());
                }
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                // Reports the ad unit id MAX passes in s; the ad object is kept, and no new load
                // is started here.
                if (eventListener != null)
                    eventListener.onLoadFailed(s, maxError.getMessage(), placement, elapsedSince(loadStartTime));
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                if (eventListener != null) {
                    MaxAdWaterfallInfo adWaterfallInfo = maxAd.getWaterfall();
                    String waterfallName = adWaterfallInfo != null ? adWaterfallInfo.getName() : null;
                    int networkSize = adWaterfallInfo != null ? adWaterfallInfo.getNetworkResponses().size() : -1;
                    long latency = adWaterfallInfo != null ? adWaterfallInfo.getLatencyMillis() : -1L;

                    // Show-time events report the placement from the last show, not the
                    // placement used for loading.
                    eventListener.onShown(adUnitId, placementName, null, maxAd.getNetworkName(), waterfallName,
                            networkSize, latency, maxAd.getCreativeId(), maxAd.getRevenue());
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                if (eventListener != null) {
                    MaxAdWaterfallInfo adWaterfallInfo = maxAd.getWaterfall();
                    String waterfallName = adWaterfallInfo != null ? adWaterfallInfo.getName() : null;
                    // No latency is read for display failures, because onShowFailed takes none.
                    int networkSize = adWaterfallInfo != null ? adWaterfallInfo.getNetworkResponses().size() : -1;

                    // The ad unit id comes from the MaxAd, and the duration counts from the load
                    // start, not from display.
                    eventListener.onShowFailed(maxAd.getAdUnitId(), maxError.getMessage(), placementName, null,
                            maxAd.getNetworkName(), waterfallName, networkSize, maxAd.getCreativeId(), elapsedSince(loadStartTime));
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                if (eventListener != null) {
                    MaxAdWaterfallInfo adWaterfallInfo = maxAd.getWaterfall();
                    String waterfallName = adWaterfallInfo != null ? adWaterfallInfo.getName() : null;
                    int networkSize = adWaterfallInfo != null ? adWaterfallInfo.getNetworkResponses().size() : -1;

                    // Clicks carry revenue but no latency or duration.
                    eventListener.onClicked(adUnitId, placementName, null, maxAd.getNetworkName(), waterfallName,
                            networkSize, maxAd.getCreativeId(), maxAd.getRevenue());
                }
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                if (eventListener != null) {
                    MaxAdWaterfallInfo adWaterfallInfo = maxAd.getWaterfall();
                    String waterfallName = adWaterfallInfo != null ? adWaterfallInfo.getName() : null;
                    int networkSize = adWaterfallInfo != null ? adWaterfallInfo.getNetworkResponses().size() : -1;
                    long latency = adWaterfallInfo != null ? adWaterfallInfo.getLatencyMillis() : -1L;

                    // Hiding is reported as an impression, which the base turns into onClosed. The
                    // duration counts from the shownTime that onAdDisplayed stamped through
                    // onShown. The ad object is kept, so readiness afterward is left to MAX until
                    // the next load replaces it.
                    eventListener.onImpression(adUnitId, placementName, null, maxAd.getNetworkName(), waterfallName,
                            networkSize, latency, maxAd.getCreativeId(), maxAd.getRevenue(), elapsedSince(shownTime));
                }
            }
        });

        // Revenue goes straight to RevenueTracker, independent of eventListener and of whether a
        // client listener is set.
        maxInterstitial.setRevenueListener(RevenueTracker::reportMaxRevenue);

        maxInterstitial.loadAd();

        // The base sets status and loadStartTime after loadAd; callbacks that arrive later measure
        // from this stamp.
        super.doLoadAd(placement);
    }

    @Override
    public void reset() {
        // The ad object is destroyed and then nulled, which makes isReady() false.
        if (maxInterstitial != null)
            maxInterstitial.destroy();

        maxInterstitial = null;

        // The base detaches the client listener and returns status to idle.
        super.reset();
    }

    @Override
    public void show(String adPoint) {
        // Not ready covers both a missing object, as after reset, and a MAX object that is still
        // loading or already used.
        if (!isReady()) {
            reportStatus(adPoint, "sdk-Ad Not Ready");
            return;
        }

        reportStatus(adPoint, null);

        // The placement is also passed to MAX as its placement argument.
        maxInterstitial.showAd(adPoint);

        super.show(adPoint);
    }
}
