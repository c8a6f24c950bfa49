// Part of the AdMob stand-in: what its interstitial, rewarded and app-open ads share. A load answers
// on the main looper (no network: failed with the network error); show presents the stand-ins'
// full-screen ad and reports shown, impression with the paid value, click and dismissed as the
// user acts.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;

import java.util.function.Function;

import stubsupport.AdStandIn;

public abstract class LoadedFullScreenAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo = new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter");
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;
    private boolean shown;

    protected LoadedFullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    protected static <T extends LoadedFullScreenAd> void load(Context context, String adUnitId,
                                                             AdLoadCallback<T> callback, Function<String, T> create) {
        AdStandIn.post(() -> {
            if (AdStandIn.isOnline(context)) {
                callback.onAdLoaded(create.apply(adUnitId));
            } else {
                callback.onAdFailedToLoad(LoadAdError.noNetwork());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener paidListener) {
        this.paidListener = paidListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** An ad shows once; a second show fails as the real one does. */
    protected void present(Activity activity, Runnable beforeDismissed) {
        if (shown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown."));
            }
            return;
        }
        shown = true;
        AdStandIn.showFullScreen(activity, "Ad " + adUnitId, new AdStandIn.FullScreenListener() {
            @Override
            public void onShown() {
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdImpression();
                }
                if (paidListener != null) {
                    paidListener.onPaidEvent(AdValue.ofImpression());
                }
            }

            @Override
            public void onClicked() {
                if (callback != null) {
                    callback.onAdClicked();
                }
            }

            @Override
            public void onClosed() {
                beforeDismissed.run();
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
