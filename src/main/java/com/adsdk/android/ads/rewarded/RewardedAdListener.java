/*
 * Base listener for rewarded ads; onUserRewarded does nothing unless a subclass overrides it.
 */
package com.adsdk.android.ads.rewarded;

import com.adsdk.internal.AdEventListener;

public abstract class RewardedAdListener extends AdEventListener {

    public void onUserRewarded(AdReward reward) {
    }
}
