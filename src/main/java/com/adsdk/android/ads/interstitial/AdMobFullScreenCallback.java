/*
 * Forwards the full-screen events of one loaded AdMob interstitial to the adapter's internal
 * listener, reaching the adapter through the load callback that attached it. Each event is
 * reported only when that listener is set. Dismissal also clears the adapter's loaded ad, and a
 * failed show starts a new load when reloading is on.
 */
package com.adsdk.android.ads.interstitial;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

class AdMobFullScreenCallback extends FullScreenContentCallback {

    /**
     * The ad this callback was attached to; the hidden, displayed and display-failed reports read
     * its mediation adapter class name.
     */
    final InterstitialAd interstitialAd;
    /**
     * The load callback that produced the ad, which gives access to the adapter and to the
     * placement of that load.
     */
    final AdMobLoadCallback loadCallback;

    AdMobFullScreenCallback(AdMobLoadCallback loadCallback, InterstitialAd interstitialAd) {
        this.loadCallback = loadCallback;
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();

        if (loadCallback.adapter.mInternalAdListener != null) {
            // Clicks are reported with the load placement rather than mShowPlacement. The network
            // name comes from the adapter's current ad, and null is passed when either the ad or
            // its response info is missing.
            loadCallback.adapter.mInternalAdListener.reportAdClicked(loadCallback.adapter.mAdUnitId, loadCallback.placement, null,
                    loadCallback.adapter.interstitialAd == null ? null : loadCallback.adapter.interstitialAd.getResponseInfo() == null ? null : loadCallback.adapter.interstitialAd.getResponseInfo().getMediationAdapterClassName(), null, 0, null, 0.0d);
        }
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();

        // Clearing the ad makes isReady false, so a dismissed ad cannot be shown again until a new
        // load stores one.
        loadCallback.adapter.interstitialAd = null;
        if (loadCallback.adapter.mInternalAdListener != null) {
            loadCallback.adapter.mInternalAdListener.reportAdHidden(loadCallback.adapter.mAdUnitId, loadCallback.adapter.mShowPlacement, null,
                    interstitialAd.getResponseInfo().getMediationAdapterClassName(), null,
                    0, 0, null,
                    0.0, loadCallback.adapter.getDuration(loadCallback.adapter.mShowingTimestamp));
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
        if (loadCallback.adapter.mInternalAdListener != null) {
            loadCallback.adapter.mInternalAdListener.reportAdDisplayFailed(loadCallback.adapter.mAdUnitId, adError.getMessage(), loadCallback.adapter.mShowPlacement, null,
                    interstitialAd.getResponseInfo().getMediationAdapterClassName(), null, 0,
                    null, loadCallback.adapter.getDuration(loadCallback.adapter.mRequestTimestamp));
        }

        // The reload goes through loadAdInternal, which posts the request to the UI thread, and
        // uses the placement of the load that produced the failed ad.
        if (loadCallback.adapter.mReload) {
            loadCallback.adapter.mIsReloadingInDisplayFailed = true;
            loadCallback.adapter.loadAdInternal(loadCallback.placement);
        }
    }

    @Override
    public void onAdShowedFullScreenContent() {
        if (loadCallback.adapter.mInternalAdListener != null) {
            loadCallback.adapter.mInternalAdListener.reportAdDisplayed(loadCallback.adapter.mAdUnitId, loadCallback.adapter.mShowPlacement, null,
                    interstitialAd.getResponseInfo().getMediationAdapterClassName(), null, 0,
                    0, null, 0.0);
        }
    }
}
