/*
 * Rewarded-only callbacks with empty defaults; subclasses override just those they need.
 */
package ads.rewarded;

import ads.core.AdEventAdapter;

public abstract class RewardedAdListener extends AdEventAdapter {
    public void onVideoStarted() {};
    public void onVideoCompleted() {};
    public void onRewardEarned(RewardInfo rewardInfo) {};
}
