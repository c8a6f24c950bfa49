/*
 * Wraps the Google Mobile Ads interstitial. doLoadAd starts an asynchronous InterstitialAd.load
 * and then lets the base stamp the load start. The load callback stores the ad and attaches
 * full-screen and paid-event callbacks, and show hands the stored ad to the activity. Events go to
 * the inherited eventListener, which updates status and shownTime in InterstitialAdBase and
 * reports to AdEvents; fields this SDK does not expose are sent as null or zero.
 */
package ads.interstitial;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ads.analytics.Logger;
import ads.analytics.RevenueTracker;

/**
 * AdMob interstitial. It is ready exactly when a loaded InterstitialAd is held. The field is
 * cleared on dismiss, on show failure, on load failure and on reset.
 */
public class AdMobInterstitialAd extends InterstitialAdBase {
    private InterstitialAd interstitialAd;

    @Override
    public boolean isReady() {
        return interstitialAd != null;
    }

    public AdMobInterstitialAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    protected void doLoadAd(String adPoint) {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(activity, adUnitId, adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);

                Logger.info("InterstitialAdHelper", "The ad was loaded.");

                interstitialAd = ad;

                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Logger.info("InterstitialAdHelper", "The ad was shown.");

                        if (eventListener != null) {
                            // This reaches InterstitialAdBase.onShown, which stamps the shownTime
                            // that the dismiss duration is measured from.
                            String adapterClassName = ad.getResponseInfo().getMediationAdapterClassName();
                            eventListener.onShown(adUnitId, placementName, null, adapterClassName, null, 0, 0L, null, 0);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Logger.info("InterstitialAdHelper", "The ad failed to show.");

                        // An ad that failed to show is spent, so another load is needed.
                        interstitialAd = null;

                        if (eventListener != null) {
                            String adapterClassName = ad.getResponseInfo().getMediationAdapterClassName();
                            // Duration here counts from the load start, not from the show attempt.
                            eventListener.onShowFailed(adUnitId, adError.getMessage(), placementName, null,
                                    adapterClassName, null, 0, null, elapsedSince(loadStartTime));
                        }
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();

                        Logger.info("InterstitialAdHelper", "The ad was dismissed.");

                        // After dismiss, isReady() stays false until another load succeeds;
                        // nothing in this class starts that load.
                        interstitialAd = null;

                        if (eventListener != null) {
                            String adapterClassName = ad.getResponseInfo().getMediationAdapterClassName();
                            // Dismiss is reported as an impression, which the base turns into
                            // onClosed and a close report. Example: shown at 10,000 ms and
                            // dismissed at 25,000 ms gives a duration of 15,000.
                            eventListener.onImpression(adUnitId, placementName, null, adapterClassName, null, 0, 0L, null, 0, elapsedSince(shownTime));
                        }
                    }
                });

                // A paid event can arrive after dismiss has cleared the field or a newer ad has
                // replaced it, so the adapter name is read from the captured ad.
                interstitialAd.setOnPaidEventListener(adValue -> {
                    String adapterName = ad.getResponseInfo().getMediationAdapterClassName();
                    RevenueTracker.reportAdMobRevenue(adUnitId, "interstitial", adapterName, adValue);
                });

                if (eventListener != null) {
                    String adapterClassName = ad.getResponseInfo().getMediationAdapterClassName();
                    // The load duration runs from loadStartTime to this callback.
                    eventListener.onLoadSuccess(adUnitId, adPoint, elapsedSince(loadStartTime),
                            null, adapterClassName, null, 0, 0L, null, 0);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                Logger.error("InterstitialAdHelper", loadAdError.getMessage());

                // A failed load also drops any ad loaded earlier, so the object is not ready after
                // a failure.
                interstitialAd = null;

                if (eventListener != null)
                    eventListener.onLoadFailed(adUnitId, loadAdError.getMessage(), adPoint, elapsedSince(loadStartTime));
            }
        });

        // The base sets status and loadStartTime after the request is issued; callbacks that
        // arrive later measure their durations from this stamp.
        super.doLoadAd(adPoint);
    }

    @Override
    public void reset() {
        this.interstitialAd = null;
        super.reset();
    }

    @Override
    public void show(String adPoint) {
        // When not ready, it reports the reason with status and interval text and returns before
        // super.show, so placementName keeps its previous value.
        if (!isReady()) {
            Logger.info("InterstitialAdHelper", "The interstitial ad wasn't ready yet.");
            reportStatus(adPoint, "sdk-Ad Not Ready");
            return;
        }

        // A null reason marks a show attempt that passed the ready check.
        reportStatus(adPoint, null);

        interstitialAd.show(activity);

        // super.show records the placement that later callbacks report, and logs the showing
        // event; it runs after the SDK show call.
        super.show(adPoint);
    }
}
