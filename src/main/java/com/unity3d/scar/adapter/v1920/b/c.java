package com.unity3d.scar.adapter.v1920.b;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import h.d.a.a.a.g_2;

public class c {
    private g_2 a;
    private h.d.a.a.a.m.b b;

    public c(InterstitialAd interstitialAd, g_2 delegate) {
        this.a = delegate;
    }

    /**
     * Forwards each ad event to the delegate given in the constructor.
     */
    private AdListener c_3 = new AdListener() {

        @Override
        public void onAdClicked() {
            c.this.a.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            c.this.a.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Load failure goes only to the delegate, with the error code. The load listener is
            // not told.
            c.this.a.onAdFailedToLoad(errorCode, "Ad failed to load, error code " + errorCode);
        }

        @Override
        public void onAdLoaded() {
            c.this.a.onAdLoaded();
            // The load listener set through d() is optional and may be null. It hears only
            // onAdLoaded, and only after the delegate has.
            if (c.this.b != null) {
                c.this.b.onAdLoaded();
            }
        }

        @Override
        public void onAdOpened() {
            c.this.a.onAdOpened();
        }
    };

    public AdListener c() {
        return c_3;
    }

    public void d(h.d.a.a.a.m.b loadListener) {
        this.b = loadListener;
    }

}
