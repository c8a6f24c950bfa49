// Stand-in for AdMob's rewarded ad (see LoadedFullScreenAd): on close it grants the unit's reward
// (system property stub.ad.reward, "type:amount", default "coins:10") before dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadedFullScreenAd;

public class RewardedAd extends LoadedFullScreenAd {
    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        load(context, adUnitId, callback, RewardedAd::new);
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        present(activity, () -> {
            String[] reward = System.getProperty("stub.ad.reward", "coins:10").split(":");
            rewardListener.onUserEarnedReward(new RewardItem(reward[0], Integer.parseInt(reward[1])));
        });
    }
}
