/*
 * Base listener for rewarded ads; its callbacks do nothing unless a subclass overrides them.
 */
package com.adsdk.android.ads.rewarded;

import com.adsdk.internal.AdEventListener;

import ads.rewarded.RewardInfo;

public abstract class RewardedAdListener extends AdEventListener {

    public void onUserRewarded(RewardInfo reward) {
    }

    public void onRewardedVideoStarted() {
    }

    public void onRewardedVideoCompleted() {
    }
}
