package com.adsdk.android.ads.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * No-op bodies matching the AdEventReporter methods. Implementations can delegate here when they
 * have nothing to report. Every method ignores all of its arguments, including the instance.
 */
@SuppressWarnings("all")
public final class AdEventDefaults {
    public static void flushEvents(AdEventReporter adEventReporter) {
    }

    /**
     * Matches the reporter overload that takes timeout third and timeBtwAds after rewardPrevious.
     */
    public static void reportEvent(@NonNull AdEventReporter instance, @NonNull String key,
                                   @Nullable String categoryName, long timeout,
                                   @Nullable String placementName, @Nullable String networkName,
                                   @Nullable String creativeId, int rewardPrevious, long timeBtwAds,
                                   @Nullable String networkError, double rewardVideo) {
    }

    /**
     * Matches the four-field overload: key, category, error and timeout.
     */
    public static void reportEvent(@NonNull AdEventReporter instance, @NonNull String key,
                                   String categoryName, @Nullable String networkError, long timeout) {
    }

    /**
     * Matches the overload with timeout before networkError and rewardVideo last.
     */
    public static void reportEvent(@NonNull AdEventReporter instance, @NonNull String key,
                                   @Nullable String categoryName, @Nullable String placementName,
                                   @Nullable String networkName, @Nullable String creativeId,
                                   int rewardPrevious, long timeout, @Nullable String networkError,
                                   double rewardVideo) {
    }

    /**
     * Same as the one above, with timeBtwAds appended.
     */
    public static void reportEvent(@NonNull AdEventReporter instance, @NonNull String key,
                                   @Nullable String categoryName, @Nullable String placementName,
                                   @Nullable String networkName, @Nullable String creativeId,
                                   int rewardPrevious, long timeout, @Nullable String networkError,
                                   double rewardVideo, long timeBtwAds) {
    }

    public static void reportEvent(@NonNull AdEventReporter instance, @NonNull String key,
                                   @Nullable String categoryName, @Nullable String placementName,
                                   @Nullable String networkName, @Nullable String creativeId,
                                   int rewardPrevious, @Nullable String networkError, double rewardVideo) {
    }

    /**
     * Only this form carries a carrier field.
     */
    public static void reportEvent(@NonNull AdEventReporter instance, @NonNull String key,
                                   @Nullable String categoryName, @Nullable String placementName,
                                   @Nullable String carrier, @Nullable String networkName,
                                   @Nullable String creativeId, int rewardPrevious,
                                   @Nullable String networkError, long timeout) {
    }
}
