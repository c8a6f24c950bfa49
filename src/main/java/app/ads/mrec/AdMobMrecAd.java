/*
 * Wraps an AdMob AdView sized as a medium rectangle for the shared MREC base class. doLoadAd
 * builds a fresh view and attaches listener callbacks that set the loaded flag. Those callbacks
 * pass load, impression, click and open details, with the mediation adapter class name as the
 * network, to the base's eventListener. show puts the view in a container on the first call only;
 * after that it just makes a hidden view visible again, and release hides it without detaching it.
 * reset destroys the view, so a new load is needed before anything can be shown.
 */
package app.ads.mrec;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

import ads.analytics.Logger;
import ads.analytics.RevenueTracker;

/**
 * Handles the lifecycle of Medium Rectangle (MREC) ads from Google AdMob.
 */
public class AdMobMrecAd extends BaseMrecAd {

    /**
     * Replaced by each doLoadAd and set to null by reset. The listener callbacks read this field,
     * so once it is null they skip their reports.
     */
    private AdView adView;
    /**
     * Volatile because the SDK callbacks write it while isReady may read it. It is cleared at the
     * start of every load, so isReady stays false until onAdLoaded fires.
     */
    private volatile boolean loaded;

    public AdMobMrecAd(Activity activity, String placement) {
        super(activity, placement);
    }

    /**
     * Here resume and pause act on the AdView itself. show calls resume after showing the view.
     */
    @Override
    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void pause() {
        // Before the first load or after reset there is no view, and pause does nothing.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public boolean isReady() {
        // Changed only by load, load success and load failure; show and release leave it as it is.
        return loaded;
    }

    @Override
    public void release() {
        // Only a view that has a parent is hidden and paused. It stays in its container, so
        // show can display it again by visibility alone.
        if (adView != null && adView.getParent() != null) {
            adView.setVisibility(View.GONE);
            pause();
        }
    }

    @Override
    protected void doLoadAd(String placement) {
        // Cleared before the view is replaced, so an earlier success cannot make the new request
        // look ready.
        loaded = false;
        adView = new AdView(activity);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adUnitId);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Set before the listener check, so readiness is recorded even when no event
                // listener exists.
                loaded = true;

                if (eventListener == null || adView == null) {
                    return;
                }
                ResponseInfo responseInfo = adView.getResponseInfo();
                // The adapter class name stands in as the network name. It is null when the view
                // has no response info yet.
                String network = responseInfo != null ?
                        responseInfo.getMediationAdapterClassName() : null;
                // Only the unit, placement, elapsed time and network carry real values. Size,
                // waterfall, creative and revenue are passed as null or 0.
                eventListener.onLoadSuccess(adUnitId, placement, elapsedSince(loadStartTime), null,
                        network, null, 0, 0, null, 0);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                loaded = false;
                if (eventListener == null || adView == null) {
                    return;
                }
                // Reports the SDK error message together with the time since loadStartTime.
                eventListener.onLoadFailed(adUnitId, adError.getMessage(),
                        placement, elapsedSince(loadStartTime));
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (eventListener != null) {
                    eventListener.onAdOpened();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (eventListener == null || adView == null) {
                    return;
                }
                ResponseInfo responseInfo = adView.getResponseInfo();
                String network = responseInfo != null ?
                        responseInfo.getMediationAdapterClassName() : null;
                // Uses placementName, which show sets, rather than the placement given to the
                // load. The waterfall name is passed as an empty string here, but as null in the
                // click report.
                eventListener.onShown(adUnitId, placementName, null, network, "", 0, 0L, null, 0);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (eventListener == null || adView == null) {
                    return;
                }
                ResponseInfo responseInfo = adView.getResponseInfo();
                String network = responseInfo != null ?
                        responseInfo.getMediationAdapterClassName() : null;
                eventListener.onClicked(adUnitId, placementName, null, network, null, 0, null, 0);
            }
        });
        // Revenue goes through onPaidEvent, which reads the network from whichever view is current
        // when the event arrives.
        adView.setOnPaidEventListener(adValue -> onPaidEvent(adValue));

        AdRequest adRequest = new AdRequest.Builder().build();
        // Logs only whether this device counts as a test device for the request.
        Logger.log("AdMobMrecAdHelper", adRequest.isTestDevice(activity.getApplicationContext()) + "");

        adView.loadAd(adRequest);

        // The base runs last: it sets the status to loading, records loadStartTime and reports the
        // request.
        super.doLoadAd(placement);
    }

    @Override
    public void reset() {
        if (adView == null) {
            return;
        }
        // The view is destroyed before the reference is dropped. The base then clears the app
        // callback and resets the status.
        adView.destroy();
        adView = null;
        super.reset();
    }

    @Override
    public void show(ViewGroup adContainer, String placement) {
        // With no view or no container, only the status is reported and nothing is shown.
        if (adView == null || adContainer == null) {
            logStatus(placement, "AdView is null or AdContainer is null");
            return;
        }
        // An ad that is not ready is only reported; the view is still attached below.
        logStatus(placement, isReady() ? null : "sdk-Ad Not Ready");

        // First show: the container is emptied, then the view is added, made visible and resumed.
        // The method then falls through to super.show.
        if (adView.getParent() == null) {
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adView.setVisibility(View.VISIBLE);
            resume();
        } else {
            if (adView.getVisibility() == View.GONE) {
                adView.setVisibility(View.VISIBLE);
                resume();
            }
            // A view that already has a parent returns here, so super.show runs only on the first
            // attach, and the container argument is not used. For example, show(A) followed by
            // show(B) leaves the view in A.
            return;
        }
        super.show(adContainer, placement);
    }

    private void onPaidEvent(AdValue adValue) {
        // Used when there is no view or no response info.
        String network = "unknown";
        if (adView != null && adView.getResponseInfo() != null) {
            network = adView.getResponseInfo().getMediationAdapterClassName();
        }
        // Reported with the format label "banner".
        RevenueTracker.reportAdMobRevenue(adUnitId, "banner", network, adValue);
    }
}
