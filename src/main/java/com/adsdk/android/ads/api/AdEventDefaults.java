/*
 * Static default bodies for every AdEventReporter event method. Each interface default forwards
 * here with the reporter itself first, followed by its own parameters in the same order. Every
 * body is empty, so a reporter that overrides only some events silently ignores the rest. The
 * parameter lists copy the interface one for one, so changing an event's fields means editing both
 * signatures together.
 */
package com.adsdk.android.ads.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Suppresses all warnings for the class, so the unused parameters of the empty bodies raise none.
 */
@SuppressWarnings("all")
public final class AdEventDefaults {
    /**
     * Default for reportAdOpened; it receives only the reporter and does nothing.
     */
    public static void reportAdOpened(AdEventReporter adEventReporter) {
    }

    /**
     * Matches the reporter method that takes the load duration third.
     */
    public static void reportAdLoaded(@NonNull AdEventReporter instance, @NonNull String adUnitId,
                                      @Nullable String placement, long duration,
                                      @Nullable String adSize, @Nullable String networkName,
                                      @Nullable String waterfallName, int networkResponses, long latency,
                                      @Nullable String creativeId, double revenue) {
    }

    /**
     * Matches the four-field form: ad unit, error, placement and duration.
     */
    public static void reportAdLoadFailed(@NonNull AdEventReporter instance, @NonNull String adUnitId,
                                          String error, @Nullable String placement, long duration) {
    }

    /**
     * Matches the form with latency before the creative and revenue last.
     */
    public static void reportAdDisplayed(@NonNull AdEventReporter instance, @NonNull String adUnitId,
                                         @Nullable String placement, @Nullable String adSize,
                                         @Nullable String networkName, @Nullable String waterfallName,
                                         int networkResponses, long latency, @Nullable String creativeId,
                                         double revenue) {
    }

    /**
     * Same as the one above, with the showing time appended.
     */
    public static void reportAdHidden(@NonNull AdEventReporter instance, @NonNull String adUnitId,
                                      @Nullable String placement, @Nullable String adSize,
                                      @Nullable String networkName, @Nullable String waterfallName,
                                      int networkResponses, long latency, @Nullable String creativeId,
                                      double revenue, long showingTime) {
    }

    /**
     * Default for reportAdClicked, the one display-side event with no latency argument, so
     * creativeId follows networkResponses directly and revenue ends the list.
     */
    public static void reportAdClicked(@NonNull AdEventReporter instance, @NonNull String adUnitId,
                                       @Nullable String placement, @Nullable String adSize,
                                       @Nullable String networkName, @Nullable String waterfallName,
                                       int networkResponses, @Nullable String creativeId, double revenue) {
    }

    /**
     * Only this form carries an error with the ad size.
     */
    public static void reportAdDisplayFailed(@NonNull AdEventReporter instance, @NonNull String adUnitId,
                                             @Nullable String error, @Nullable String placement,
                                             @Nullable String adSize, @Nullable String networkName,
                                             @Nullable String waterfallName, int networkResponses,
                                             @Nullable String creativeId, long duration) {
    }
}
