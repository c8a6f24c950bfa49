// Stand-in for AppLovin's interstitial: a load answers on the main looper (no network: load failed
// with MaxError.NO_NETWORK); showAd presents the stand-ins' full-screen ad and reports displayed
// with its revenue, click and hidden as the user acts.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

import stubsupport.AdStandIn;

public class MaxInterstitialAd {
    final String adUnitId;
    final Activity activity;
    final MaxAdFormat format;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    LoadedMaxAd loadedAd;
    private boolean destroyed;
    private long loads;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this(adUnitId, activity, MaxAdFormat.INTERSTITIAL);
    }

    MaxInterstitialAd(String adUnitId, Activity activity, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void loadAd() {
        long loadNumber = ++loads;
        AdStandIn.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (!AdStandIn.isOnline(activity)) {
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_NETWORK, "No network connection"));
                return;
            }
            loadedAd = new LoadedMaxAd(adUnitId, format, null, loadNumber);
            listener.onAdLoaded(loadedAd);
        });
    }

    public boolean isReady() {
        return loadedAd != null && !destroyed;
    }

    /**
     * The placement argument is ignored, so getPlacement on the shown ad stays null, whereas in
     * MAX it returns the placement passed here.
     */
    public void showAd(String placement) {
        LoadedMaxAd ad = loadedAd;
        if (ad == null) {
            return;
        }
        loadedAd = null;
        AdStandIn.showFullScreen(activity, "Ad " + adUnitId, new AdStandIn.FullScreenListener() {
            @Override
            public void onShown() {
                onDisplayed(ad);
            }

            @Override
            public void onClicked() {
                listener.onAdClicked(ad);
            }

            @Override
            public void onClosed() {
                onHidden(ad);
            }
        });
    }

    void onDisplayed(LoadedMaxAd ad) {
        listener.onAdDisplayed(ad);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    void onHidden(LoadedMaxAd ad) {
        listener.onAdHidden(ad);
    }

    public void destroy() {
        destroyed = true;
        loadedAd = null;
    }
}
