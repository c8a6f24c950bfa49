// Stand-in for AdMob's interstitial (see LoadedFullScreenAd).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadedFullScreenAd;

public class InterstitialAd extends LoadedFullScreenAd {
    private InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // The request is ignored here; whether the load succeeds depends only on the device being
        // online.
        load(context, adUnitId, callback, InterstitialAd::new);
    }

    public void show(Activity activity) {
        present(activity, () -> { });
    }
}
