/*
 * Base for rewarded event sinks: onAdOpened logs through AdEventForwarder, the video start and
 * complete hooks do nothing unless overridden, and every subclass must implement onRewardEarned.
 */
package ads.rewarded;

import ads.core.AdEventForwarder;
import ads.core.AdEventListener;

public abstract class RewardedEventForwarder implements AdEventListener {

    @Override
    public void onAdOpened() {
        AdEventForwarder.logOpened(this);
    }

    public void onRewardedVideoCompleted() {
        // no-op
    }

    public void onRewardedVideoStarted() {
        // no-op
    }

    public abstract void onRewardEarned(
        RewardInfo rewardInfo,
        String adUnitId,
        String placementName,
        String networkName,
        String waterfallName,
        int networkResponses,
        String creativeId,
        double revenue
    );
}
