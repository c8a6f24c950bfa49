/*
 * Receives the result of one AdMob interstitial load for a given placement and updates the adapter
 * it belongs to. On success it stores the ad, resets retryCount and attaches the full-screen and
 * paid-event callbacks. On failure it clears the ad and, when reloading is on, schedules a retry
 * with exponential backoff on the adapter's mainHandler.
 */
package com.adsdk.android.ads.interstitial;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.concurrent.TimeUnit;

import ads.analytics.RevenueTracker;

class AdMobLoadCallback extends InterstitialAdLoadCallback {

    final AdMobInterstitialAdapter adapter;
    final String placement;

    AdMobLoadCallback(AdMobInterstitialAdapter adapter, String placement) {
        super();
        this.adapter = adapter;
        this.placement = placement;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);

        adapter.retryCount = 0;

        adapter.interstitialAd = interstitialAd;
        // The full-screen callback is given this load callback so that its events can reach the
        // adapter and this load's placement.
        adapter.interstitialAd.setFullScreenContentCallback(new AdMobFullScreenCallback(this, interstitialAd));
        adapter.interstitialAd.setOnPaidEventListener(this::onPaidEvent);

        if (adapter.mInternalAdListener != null) {
            adapter.mInternalAdListener.reportAdLoaded(adapter.mAdUnitId, placement, adapter.getDuration(adapter.mRequestTimestamp), null, interstitialAd.getResponseInfo().getMediationAdapterClassName(), null, 0, 0, null, 0.0);
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);

        adapter.interstitialAd = null;
        if (adapter.mInternalAdListener != null) {
            adapter.mInternalAdListener.reportAdLoadFailed(adapter.mAdUnitId, loadAdError.getMessage(), placement, adapter.getDuration(adapter.mRequestTimestamp));
        }

        if (adapter.mReload) {
            adapter.mIsReloadingInLoadFailed = true;
            adapter.retryCount++;
            // The delay is 2^retryCount seconds: 2 s after the first failure, then 4, 8, 16 and
            // 32, and 64 s after the sixth; a seventh consecutive failure schedules nothing, which
            // leaves recovery to the adapter's network-change handler.
            if (adapter.retryCount <= 6) {
                long reloadTime = TimeUnit.SECONDS.toMillis((long) Math.pow(2, adapter.retryCount));
                adapter.mainHandler.postDelayed(() -> retryLoad(placement), reloadTime);
            }
        }
    }

    private void onPaidEvent(com.google.android.gms.ads.AdValue value) {
        String networkName = "unknown";
        // Falls back to "unknown" when the adapter no longer holds an ad, for example after
        // dismissal cleared it.
        if (adapter.interstitialAd != null) {
            networkName = adapter.interstitialAd.getResponseInfo().getMediationAdapterClassName();
        }
        RevenueTracker.reportAdMobRevenue(adapter.mAdUnitId, "interstitial", networkName, value, adapter.mShowPlacement);
    }

    private void retryLoad(String placement) {
        adapter.loadAdInternal(placement);
    }
}
