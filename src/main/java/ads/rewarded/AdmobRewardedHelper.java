package ads.rewarded;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import ads.analytics.Logger;
import ads.analytics.RevenueTracker;

public class AdmobRewardedHelper extends RewardedAdHelper {

    private RewardedAd rewardedAd;

    public AdmobRewardedHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    private void handleReward(RewardItem rewardItem) {
        Logger.log("AdmobRewardedAdHelper", "The user earned the reward.");
        if (eventForwarder != null) {
            RewardInfo rewardInfo = new RewardInfo();
            rewardInfo.setAmount(rewardItem.getAmount());
            rewardInfo.setType(rewardItem.getType());

            ResponseInfo responseInfo = rewardedAd != null ? rewardedAd.getResponseInfo() : null;
            String adapterClassName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
            eventForwarder.onRewardEarned(rewardInfo, adUnitId, placementName, adapterClassName, null, 0, null, 0.0);
        }
    }

    @Override
    public boolean isReady() {
        return rewardedAd != null;
    }

    @Override
    protected void doLoadAd(String placement) {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(activity, adUnitId, adRequest, new RewardedAdLoadCallback() {
            private void reportRevenue(AdValue adValue) {
                String adapterName = rewardedAd != null ? rewardedAd.getResponseInfo().getMediationAdapterClassName() : "unknown";
                RevenueTracker.reportAdMobRevenue(adUnitId, "rewarded", adapterName, adValue);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Logger.log("AdmobRewardedAdHelper", loadAdError.getMessage());
                rewardedAd = null;

                if (eventForwarder != null) {
                    eventForwarder.onLoadFailed(adUnitId, loadAdError.getMessage(), placement, elapsedSince(loadStartTime));
                }
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                Logger.log("AdmobRewardedAdHelper", "Ad was loaded.");
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        if (eventForwarder != null) {
                            String adapterClassName = ad.getResponseInfo().getMediationAdapterClassName();
                            eventForwarder.onClicked(adUnitId, placementName, null, adapterClassName, null, 0, null, 0.0);
                        }
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Logger.log("AdmobRewardedAdHelper", "Ad was dismissed.");
                        rewardedAd = null;

                        if (eventForwarder != null) {
                            String adapterClassName = ad.getResponseInfo().getMediationAdapterClassName();
                            eventForwarder.onImpression(adUnitId, placementName, null, adapterClassName, null, 0, 0L, null, 0.0, elapsedSince(shownTime));
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Logger.log("AdmobRewardedAdHelper", "Ad failed to show.");
                        if (eventForwarder != null) {
                            String adapterClassName = ad.getResponseInfo().getMediationAdapterClassName();
                            eventForwarder.onShowFailed(
                                adUnitId,
                                adError.getMessage(),
                                placementName,
                                null,
                                adapterClassName,
                                null,
                                0,
                                null,
                                elapsedSince(loadStartTime)
                            );
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        if (eventForwarder != null) {
                            String adapterClassName = ad.getResponseInfo().getMediationAdapterClassName();
                            eventForwarder.onShown(adUnitId, placementName, null, adapterClassName, null, 0, 0L, null, 0.0);
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Logger.log("AdmobRewardedAdHelper", "Ad was shown.");
                        if (eventForwarder != null) {
                            String adapterClassName = ad.getResponseInfo().getMediationAdapterClassName();
                            eventForwarder.onShown(adUnitId, placementName, null, adapterClassName, null, 0, 0L, null, 0.0);
                        }
                    }
                });
                rewardedAd.setOnPaidEventListener(adValue -> reportRevenue(adValue));

                if (eventForwarder != null) {
                    String adapterClassName = ad.getResponseInfo().getMediationAdapterClassName();
                    eventForwarder.onLoadSuccess(adUnitId, placement, elapsedSince(loadStartTime), null, adapterClassName, null, 0, 0L, null, 0.0);
                }
            }
        });
        super.doLoadAd(placement);
    }

    @Override
    public void reset() {
        this.rewardedAd = null;
        super.reset();
    }

    @Override
    public void setPlacement(String placement) {
        if (!isReady()) {
            Logger.log("AdmobRewardedAdHelper", "The rewarded ad wasn't ready yet.");
            trackEvent(placement, "sdk-Ad Not Ready");
            return;
        }

        trackEvent(placement, null);
        rewardedAd.show(activity, rewardItem -> handleReward(rewardItem));
        super.setPlacement(placement);
    }
}
