/*
 * Declares the analytics events an ad format raises: loaded, failed to load, displayed, failed to
 * display, clicked, opened and hidden. Each method is a default that passes this plus its own
 * arguments, in the same order, to the matching static in AdEventDefaults. Those statics do
 * nothing, so an implementer overrides only the events it wants and the others are dropped.
 * Argument order differs from event to event, so each call site must follow its own signature
 * exactly.
 */
package com.adsdk.android.ads.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Sink for ad analytics events, one method per event. Fields that a network cannot supply are
 * passed as null, 0 or -1.
 */
public interface AdEventReporter {
    /**
     * The error comes second, right after the ad unit, and the list ends with a duration rather
     * than latency and revenue.
     */
    default void reportAdDisplayFailed(@NonNull String adUnitId, @Nullable String error, @Nullable String placement,
                     @Nullable String adSize, @Nullable String networkName, @Nullable String waterfallName,
                     int networkResponses, @Nullable String creativeId, long duration) {
        // Passing this first lets the static default know which reporter received the event.
        AdEventDefaults.reportAdDisplayFailed(this, adUnitId, error, placement, adSize, networkName, waterfallName,
                networkResponses, creativeId, duration);
    }

    default void reportAdDisplayed(@NonNull String adUnitId, @Nullable String placement, @Nullable String adSize,
                     @Nullable String networkName, @Nullable String waterfallName,
                     int networkResponses, long latency, @Nullable String creativeId, double revenue) {
        AdEventDefaults.reportAdDisplayed(this, adUnitId, placement, adSize, networkName, waterfallName,
                networkResponses, latency, creativeId, revenue);
    }

    /**
     * Same fields as reportAdDisplayed, plus the showing time at the end.
     */
    default void reportAdHidden(@NonNull String adUnitId, @Nullable String placement, @Nullable String adSize,
                     @Nullable String networkName, @Nullable String waterfallName,
                     int networkResponses, long latency, @Nullable String creativeId, double revenue,
                     long showingTime) {
        AdEventDefaults.reportAdHidden(this, adUnitId, placement, adSize, networkName, waterfallName,
                networkResponses, latency, creativeId, revenue, showingTime);
    }

    /**
     * Same fields as reportAdDisplayed, plus the load duration third.
     */
    default void reportAdLoaded(@NonNull String adUnitId, @Nullable String placement, long duration,
                     @Nullable String adSize, @Nullable String networkName,
                     @Nullable String waterfallName, int networkResponses, long latency,
                     @Nullable String creativeId, double revenue) {
        // The duration sits third, after placement and before adSize, and keeps that position in
        // the forwarded call.
        AdEventDefaults.reportAdLoaded(this, adUnitId, placement, duration, adSize, networkName, waterfallName,
                networkResponses, latency, creativeId, revenue);
    }

    /**
     * Unlike displayed and hidden, there is no latency here, so the int networkResponses is
     * followed straight by creativeId.
     */
    default void reportAdClicked(@NonNull String adUnitId, @Nullable String placement, @Nullable String adSize,
                     @Nullable String networkName, @Nullable String waterfallName,
                     int networkResponses, @Nullable String creativeId, double revenue
    ) {
        AdEventDefaults.reportAdClicked(this, adUnitId, placement, adSize, networkName, waterfallName,
                networkResponses, creativeId, revenue);
    }

    /**
     * Shortest form, carrying only the placement, the error and the duration.
     */
    default void reportAdLoadFailed(@NonNull String adUnitId, String error,
                     @Nullable String placement, long duration) {
        AdEventDefaults.reportAdLoadFailed(this, adUnitId, error, placement, duration);
    }

    /**
     * Takes no arguments, so an opened event records no ad unit, placement or network.
     */
    default void reportAdOpened() {
        AdEventDefaults.reportAdOpened(this);
    }
}
