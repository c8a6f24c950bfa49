/*
 * Base class for rewarded-ad event listeners. Video start and completion are optional no-ops,
 * while onReward must be implemented and receives the reward plus the ad unit, scene and network
 * details of the granting ad.
 */
package com.adsdk.android.ads.rewarded;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.api.AdEventReporter;

import ads.rewarded.RewardInfo;

/**
 * rewarded ad event listener
 */

public abstract class RewardedListenerAdapter implements AdEventReporter {

    public void onVideoStarted() {
    }

    public void onVideoCompleted() {
    }

    public abstract void onReward(RewardInfo reward, @NonNull String adUnitId, @Nullable String placement,
                                  @Nullable String networkName, @Nullable String waterfallName,
                                  int networkResponses, @Nullable String creativeId, double revenue);
}
