package com.adsdk.android.ads.internal;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

/**
 * Applies the SDK's debug flag to a MAX ad: with debug on, the ad is asked for test ads.
 */
public class MaxAdUtils {

    public static void configure(MaxAdView ad, boolean debug) {
        ad.setExtraParameter("test_mode", String.valueOf(debug));
    }

    public static void configure(MaxInterstitialAd ad, boolean debug) {
        ad.setExtraParameter("test_mode", String.valueOf(debug));
    }

    public static void configure(MaxRewardedAd ad, boolean debug) {
        ad.setExtraParameter("test_mode", String.valueOf(debug));
    }
}
