package com.adsdk.android.ads.interstitial;

import com.adsdk.android.ads.api.AdEventReporter;

/**
 * A helper listener class that implements AdEventReporter and keeps
 * the interface's default implementation for every callback.
 * This is used to instantiate an {@link AdEventReporter} without
 * the need to override all callback methods in case when they are
 * not needed.
 */
public abstract class DefaultAdListener implements AdEventReporter {
}
