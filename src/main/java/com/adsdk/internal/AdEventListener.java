package com.adsdk.internal;

/**
 * Callbacks of one ad unit to the app. Every callback does nothing unless a subclass overrides it.
 */
public abstract class AdEventListener {

    public void onAdLoaded() {
    }

    public void onAdLoadFailed(String adUnitId, String error) {
    }

    public void onAdDisplayed() {
    }

    public void onAdDisplayFailed(String adUnitId, String error) {
    }

    public void onAdClicked() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
