package com.adsdk.android.ads.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Sink for ad analytics events. The overloads differ in which fields they carry and in parameter
 * order, so arguments must follow the chosen overload exactly.
 */
public interface AdEventReporter {
    default void reportEvent(@NonNull String key, @Nullable String categoryName, @Nullable String placementName,
                     @Nullable String carrier, @Nullable String networkName, @Nullable String creativeId,
                     int rewardPrevious, @Nullable String networkError, long timeout) {
        AdEventDefaults.reportEvent(this, key, categoryName, placementName, carrier, networkName, creativeId,
                rewardPrevious, networkError, timeout);
    }

    default void reportEvent(@NonNull String key, @Nullable String categoryName, @Nullable String placementName,
                     @Nullable String networkName, @Nullable String creativeId,
                     int rewardPrevious, long timeout, @Nullable String networkError, double rewardVideo) {
        AdEventDefaults.reportEvent(this, key, categoryName, placementName, networkName, creativeId,
                rewardPrevious, timeout, networkError, rewardVideo);
    }

    /**
     * Same fields as the overload above, plus timeBtwAds at the end.
     */
    default void reportEvent(@NonNull String key, @Nullable String categoryName, @Nullable String placementName,
                     @Nullable String networkName, @Nullable String creativeId,
                     int rewardPrevious, long timeout, @Nullable String networkError, double rewardVideo,
                     long timeBtwAds) {
        AdEventDefaults.reportEvent(this, key, categoryName, placementName, networkName, creativeId,
                rewardPrevious, timeout, networkError, rewardVideo, timeBtwAds);
    }

    /**
     * Same fields as the previous overload, but timeout comes third and timeBtwAds sits after
     * rewardPrevious.
     */
    default void reportEvent(@NonNull String key, @Nullable String categoryName, long timeout,
                     @Nullable String placementName, @Nullable String networkName,
                     @Nullable String creativeId, int rewardPrevious, long timeBtwAds,
                     @Nullable String networkError, double rewardVideo) {
        AdEventDefaults.reportEvent(this, key, categoryName, timeout, placementName, networkName, creativeId,
                rewardPrevious, timeBtwAds, networkError, rewardVideo);
    }

    default void reportEvent(@NonNull String key, @Nullable String categoryName, @Nullable String placementName,
                     @Nullable String networkName, @Nullable String creativeId,
                     int rewardPrevious, @Nullable String networkError, double rewardVideo
    ) {
        AdEventDefaults.reportEvent(this, key, categoryName, placementName, networkName, creativeId,
                rewardPrevious, networkError, rewardVideo);
    }

    /**
     * Shortest form, carrying only the category, the error and the timeout.
     */
    default void reportEvent(@NonNull String key, String categoryName,
                     @Nullable String networkError, long timeout) {
        AdEventDefaults.reportEvent(this, key, categoryName, networkError, timeout);
    }

    default void flushEvents() {
        AdEventDefaults.flushEvents(this);
    }
}
