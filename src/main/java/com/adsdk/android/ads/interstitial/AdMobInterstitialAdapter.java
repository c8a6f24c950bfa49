/*
 * Loads AdMob interstitials on the UI thread and shows them after connectivity and readiness
 * checks, holding the loaded ad in interstitialAd. Each request gets its own AdMobLoadCallback,
 * which stores the ad, bumps retryCount and posts backoff retries on mainHandler. A
 * ConnectivityMonitor started in the constructor cancels pending retries when the network drops
 * and restarts loading when it returns after failures. destroyAd clears the ad, cancels posted
 * work and stops the monitor.
 */
package com.adsdk.android.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adsdk.android.ads.internal.ConnectivityMonitor;
import com.adsdk.android.ads.internal.NetworkUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.safedk.android.internal.special.SpecialsBridge;

public class AdMobInterstitialAdapter extends OxInterstitialAdHelper {

    /**
     * Counts consecutive failed loads and is updated by AdMobLoadCallback; zero tells
     * onNetworkChanged there is nothing to resume.
     */
    int retryCount;
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ConnectivityMonitor networkMonitor;
    InterstitialAd interstitialAd;

    public AdMobInterstitialAdapter(Activity activity, String adUnitId) {
        super(activity, adUnitId);

        networkMonitor = new ConnectivityMonitor(activity);
        networkMonitor.startListening(this::onNetworkChanged);
    }

    @Override
    public void destroyAd() {
        interstitialAd = null;
        // Cancels retries posted by the load callback so that none fire after destruction.
        mainHandler.removeCallbacksAndMessages(null);
        networkMonitor.stopListening();
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return interstitialAd != null && NetworkUtils.isConnected(mActivity);
    }

    @Override
    protected void loadAdInternal(String placement) {
        if (mActivity == null) {
            return;
        }

        // With no activity nothing is loaded and no failure is reported.
        mActivity.runOnUiThread(() -> requestAd(placement));
    }

    @Override
    public void showAd() {
        this.showAd(null);
    }

    @Override
    public void showAd(String placement) {
        if (mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(() -> showAdInternal(placement));
    }

    private void showAdInternal(String placement) {
        // Connectivity is checked first, so an offline show reports "Network unavailable" even
        // when an ad is loaded; the not-ready branch only notifies clientInvokingShowAd and sends
        // no display-failed report.
        if (!NetworkUtils.isConnected(mActivity)) {
            clientInvokingShowAd(placement, "Network unavailable");
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdDisplayFailed(mAdUnitId, "Network unavailable", placement, null, interstitialAd == null ? null : interstitialAd.getResponseInfo() == null ? null : interstitialAd.getResponseInfo().getMediationAdapterClassName(), null,0, null, getDuration(mRequestTimestamp));
            }
        } else if (!isReady()) {
            clientInvokingShowAd(placement, "Ad Not Ready");
        } else {
            clientInvokingShowAd(placement, null);
            super.showAd(placement);
            // The show runs 100 ms later on the UI thread's looper, because this method is reached
            // through runOnUiThread; showInterstitial checks the ad again in case it was cleared
            // in the meantime.
            new Handler().postDelayed(this::showInterstitial, 100);
        }
    }

    private void onNetworkChanged(boolean available) {
        if (!available) {
            mainHandler.removeCallbacksAndMessages(null);
        } else {
            // If failures were recorded, pending retries are dropped and, when reloading is on, a
            // single immediate load replaces them with the counter reset; for example, after the
            // third failure the pending 8-second retry is discarded.
            if (retryCount == 0) return;
            mainHandler.removeCallbacksAndMessages(null);
            if (mReload) {
                retryCount = 0;
                loadAdInternal(mLoadPlacement);
            }
        }
    }

    private void requestAd(String placement) {
        super.loadAdInternal(placement);

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mActivity, mAdUnitId, adRequest, new AdMobLoadCallback(this, placement));
    }

    private void showInterstitial() {
        if (interstitialAd != null) {
            SpecialsBridge.interstitialAdShow(interstitialAd, mActivity);
        }
    }
}
