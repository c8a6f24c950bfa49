/*
 * Builds one AdListener per instance that passes each interstitial ad event to the delegate given
 * to the constructor. A successful load also goes to a load listener, if one has been set through
 * d. Callers attach the listener returned by c to the ad, and must call d before the load finishes
 * for that listener to be told.
 */
package com.unity3d.scar.adapter.v1920.b;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import h.d.a.a.a.g_2;

public class c {
    private g_2 delegate;
    /**
     * Stays null until d is called. onAdLoaded checks for null, so this listener is optional and
     * can be replaced at any time.
     */
    private h.d.a.a.a.m.b loadListener;

    public c(InterstitialAd interstitialAd, g_2 delegate) {
        this.delegate = delegate;
    }

    /**
     * Created once, when the instance is built, so c returns the same listener object on every
     * call.
     */
    private AdListener adListener = new AdListener() {

        @Override
        public void onAdClicked() {
            c.this.delegate.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            c.this.delegate.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Load failure goes only to the delegate, with the error code. The load listener is
            // not told.
            c.this.delegate.onAdFailedToLoad(errorCode, "Ad failed to load, error code " + errorCode);
        }

        @Override
        public void onAdLoaded() {
            // The delegate is always told first, and the load listener second.
            c.this.delegate.onAdLoaded();
            if (c.this.loadListener != null) {
                c.this.loadListener.onAdLoaded();
            }
        }

        @Override
        public void onAdOpened() {
            c.this.delegate.onAdOpened();
        }
    };

    public AdListener c() {
        return adListener;
    }

    public void d(h.d.a.a.a.m.b loadListener) {
        this.loadListener = loadListener;
    }

}
