package com.adsdk.internal;

/**
 * The native ad shown by OxNativeInterstitialActivity, handed over by the code that starts it.
 */
public interface NativeAdHandle {
    /**
     * The interstitial screen showing the ad is gone.
     */
    void onInterstitialDestroyed();
}
