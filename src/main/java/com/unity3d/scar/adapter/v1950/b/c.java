package com.unity3d.scar.adapter.v1950.b;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import h.d.a.a.a.g_2;

public class c {
    private g_2 a;
    private h.d.a.a.a.m.b b;

    public c(InterstitialAd interstitialAd, g_2 delegate) {
        this.a = delegate;
    }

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
        public void onAdFailedToLoad(LoadAdError error) {
            // Load failure goes only to the delegate, with the error code and full error text. The
            // load listener is not told.
            c.this.a.onAdFailedToLoad(error.getCode(), error.toString());
        }

        @Override
        public void onAdLoaded() {
            c.this.a.onAdLoaded();
            // The load listener is optional and may be null. It hears only onAdLoaded, after the
            // delegate.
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
