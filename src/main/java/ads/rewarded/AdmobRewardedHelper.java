/*
 * Loads and shows an AdMob rewarded ad for one ad unit, turning the SDK callbacks into calls on
 * the inherited mInternalAdListener. loadAdInternal issues the request. On success, the loaded ad
 * is stored in rewardedAd and gets a full-screen callback and a paid-event listener. showAd shows
 * only when that field is set, and the SDK's reward callback is routed through handleReward. The
 * field is cleared on load failure, dismissal, failure to show and destroyAd, so a new load is
 * needed before the next show.
 */
package ads.rewarded;

import android.app.Activity;

import com.adsdk.android.ads.internal.DebugLog;
import com.adsdk.android.ads.rewarded.OxRewardedAdHelper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import ads.analytics.RevenueTracker;

public class AdmobRewardedHelper extends OxRewardedAdHelper {

    /**
     * Set only by onAdLoaded and cleared whenever the ad is spent or dropped; isReady is just a
     * null check on it.
     */
    private RewardedAd rewardedAd;

    public AdmobRewardedHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * Copies amount and type from the SDK reward into a RewardInfo and forwards it with the show
     * placement. The adapter name is read null-safely, so a cleared field gives a null adapter
     * name instead of an exception.
     */
    private void handleReward(RewardItem rewardItem) {
        DebugLog.log("AdmobRewardedAdHelper", "The user earned the reward.");
        if (mInternalAdListener != null) {
            RewardInfo rewardInfo = new RewardInfo();
            rewardInfo.setAmount(rewardItem.getAmount());
            rewardInfo.setType(rewardItem.getType());

            ResponseInfo responseInfo = rewardedAd != null ? rewardedAd.getResponseInfo() : null;
            String adapterClassName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
            mInternalAdListener.onReward(rewardInfo, mAdUnitId, mShowPlacement, adapterClassName, null, 0, null, 0.0);
        }
    }

    @Override
    public boolean isReady() {
        return rewardedAd != null;
    }

    @Override
    protected void loadAdInternal(String placement) {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(mActivity, mAdUnitId, adRequest, new RewardedAdLoadCallback() {
            // Reports paid-event revenue tagged "rewarded" with the show placement; the adapter
            // name falls back to "unknown" when no ad is stored.
            private void reportRevenue(AdValue adValue) {
                String adapterName = rewardedAd != null ? rewardedAd.getResponseInfo().getMediationAdapterClassName() : "unknown";
                RevenueTracker.reportAdMobRevenue(mAdUnitId, "rewarded", adapterName, adValue, mShowPlacement);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                DebugLog.log("AdmobRewardedAdHelper", loadAdError.getMessage());
                // Clearing the field makes isReady report false after a failed load.
                rewardedAd = null;

                if (mInternalAdListener != null) {
                    // The duration is measured from mRequestTimestamp, the same base used by the
                    // loaded and display-failed reports.
                    mInternalAdListener.reportAdLoadFailed(mAdUnitId, loadAdError.getMessage(), placement, getDuration(mRequestTimestamp));
                }
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                DebugLog.log("AdmobRewardedAdHelper", "Ad was loaded.");
                // The callbacks below read the adapter name from the captured ad rather than from
                // the field, so they still work after the dismiss and show-failure handlers have
                // set the field to null.
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        if (mInternalAdListener != null) {
                            String adapterClassName = ad.getResponseInfo().getMediationAdapterClassName();
                            mInternalAdListener.reportAdClicked(mAdUnitId, mShowPlacement, null, adapterClassName, null, 0, null, 0.0);
                        }
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        DebugLog.log("AdmobRewardedAdHelper", "Ad was dismissed.");
                        // Clearing here makes isReady false, so the same ad cannot be shown twice.
                        rewardedAd = null;

                        if (mInternalAdListener != null) {
                            String adapterClassName = ad.getResponseInfo().getMediationAdapterClassName();
                            // The hidden duration is measured from mShowingTimestamp, not from the
                            // request time.
                            mInternalAdListener.reportAdHidden(mAdUnitId, mShowPlacement, null, adapterClassName, null, 0, 0L, null, 0.0, getDuration(mShowingTimestamp));
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        DebugLog.log("AdmobRewardedAdHelper", "Ad failed to show.");
                        // An ad that failed to show is spent, so a new load is needed.
                        rewardedAd = null;

                        if (mInternalAdListener != null) {
                            String adapterClassName = ad.getResponseInfo().getMediationAdapterClassName();
                            mInternalAdListener.reportAdDisplayFailed(
                                mAdUnitId,
                                adError.getMessage(),
                                mShowPlacement,
                                null,
                                adapterClassName,
                                null,
                                0,
                                null,
                                getDuration(mRequestTimestamp)
                            );
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        // The display is reported once, from onAdShowedFullScreenContent.
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        DebugLog.log("AdmobRewardedAdHelper", "Ad was shown.");
                        if (mInternalAdListener != null) {
                            String adapterClassName = ad.getResponseInfo().getMediationAdapterClassName();
                            mInternalAdListener.reportAdDisplayed(mAdUnitId, mShowPlacement, null, adapterClassName, null, 0, 0L, null, 0.0);
                        }
                    }
                });
                // Revenue reporting is attached only once an ad has loaded; reportRevenue reads
                // the stored field for the adapter name.
                rewardedAd.setOnPaidEventListener(adValue -> reportRevenue(adValue));

                if (mInternalAdListener != null) {
                    String adapterClassName = ad.getResponseInfo().getMediationAdapterClassName();
                    // The loaded event goes out after both callbacks are attached, with the load
                    // placement rather than the show placement and with the time since the
                    // request.
                    mInternalAdListener.reportAdLoaded(mAdUnitId, placement, getDuration(mRequestTimestamp), null, adapterClassName, null, 0, 0L, null, 0.0);
                }
            }
        });
        // RewardedAd.load is asynchronous, so this base call runs before any of the callbacks
        // above fire.
        super.loadAdInternal(placement);
    }

    @Override
    public void destroyAd() {
        // Dropping the reference makes isReady false; nothing is called on the SDK ad object here.
        this.rewardedAd = null;
        super.destroyAd();
    }

    @Override
    public void showAd(String placement) {
        // A show request made while not ready is still reported, through clientInvokingShowAd with
        // the reason "Ad Not Ready", and then nothing is shown.
        if (!isReady()) {
            DebugLog.log("AdmobRewardedAdHelper", "The rewarded ad wasn't ready yet.");
            clientInvokingShowAd(placement, "Ad Not Ready");
            return;
        }

        // A null reason is passed for a show that proceeds; the reward callback given to the SDK
        // routes to handleReward.
        clientInvokingShowAd(placement, null);
        rewardedAd.show(mActivity, rewardItem -> handleReward(rewardItem));
        super.showAd(placement);
    }
}
