package ads.rewarded;

import android.app.Activity;

import ads.core.AdBase;
import ads.mediation.AdsManager;
import ads.analytics.AdEvents;

public abstract class RewardedAdHelper extends AdBase {

    private RewardedAdListener listener;

    protected RewardedEventForwarder eventForwarder = new RewardedEventForwarder() {
        @Override
        public void onLoadSuccess(
            String adUnitId,
            String placementName,
            long timeToLoad,
            String failureReason,
            String adNetwork,
            String waterfallInfo,
            int totalNetworks,
            long timeToLoadCreativeId,
            String creativeId,
            double adValue
        ) {
            status = "Ad load success";
            if (listener != null) {
                listener.onLoadSuccess();
            }
            AdEvents.reportAdLoaded("rewarded", adUnitId,
                                    placementName, timeToLoad,
                                    failureReason, adNetwork,
                                    waterfallInfo, totalNetworks,
                                    timeToLoadCreativeId, creativeId, adValue);
        }

        @Override
        public void onImpression(
            String adUnitId,
            String placementName,
            String failureReason,
            String adNetwork,
            String waterfallInfo,
            int totalNetworks,
            long timeToLoadCreativeId,
            String creativeId,
            double adValue,
            long videoShowDuration
        ) {
            if (listener != null) {
                listener.onClosed();
            }
            AdEvents.reportAdClose("rewarded", RewardedAdHelper.this.adUnitId,
                                   placementName, failureReason,
                                   adNetwork, waterfallInfo,
                                   totalNetworks, timeToLoadCreativeId,
                                   creativeId, adValue, videoShowDuration);
        }

        @Override
        public void onShowFailed(
            String adUnitId,
            String failureReason,
            String placementName,
            String networkName,
            String adNetwork,
            String waterfallInfo,
            int totalNetworks,
            String creativeId,
            long timeToLoad
        ) {
            if (listener != null) {
                listener.onNotReady(adUnitId, failureReason);
            }
            AdEvents.reportAdShowFailed("rewarded", RewardedAdHelper.this.adUnitId, placementName,
                                        networkName, adNetwork, waterfallInfo, totalNetworks, creativeId, failureReason, timeToLoad);
        }

        @Override
        public void onLoadFailed(String adUnitId, String failureReason, String placementName, long timeToLoad) {
            status = "Ad load failed";
            if (listener != null) {
                listener.onLoadFailed(adUnitId, failureReason);
            }
            AdEvents.reportAdFailed("rewarded", RewardedAdHelper.this.adUnitId, placementName, failureReason, timeToLoad);
        }

        @Override
        public void onClicked(
            String adUnitId,
            String placementName,
            String failureReason,
            String networkName,
            String waterfallInfo,
            int totalNetworks,
            String creativeId,
            double timeToLoadCreativeId
        ) {
            if (listener != null) {
                listener.onClicked();
            }
            AdEvents.reportAdClick("rewarded", RewardedAdHelper.this.adUnitId, placementName,
                                   failureReason, networkName, waterfallInfo, totalNetworks, creativeId, timeToLoadCreativeId);
        }

        @Override
        public void onShown(
            String adUnitId,
            String placementName,
            String failureReason,
            String adNetwork,
            String waterfallInfo,
            int totalNetworks,
            long timeToLoadCreativeId,
            String creativeId,
            double adValue
        ) {
            status = "Ad has already shown";
            shownTime = System.currentTimeMillis();
            if (listener != null) {
                listener.onAlreadyShown();
            }
            AdEvents.reportAdImpression("rewarded", RewardedAdHelper.this.adUnitId,
                                        placementName, failureReason, adNetwork, waterfallInfo, totalNetworks, timeToLoadCreativeId, creativeId, adValue);
        }

        @Override
        public void onRewardedVideoCompleted() {
            super.onRewardedVideoCompleted();
            if (listener != null) {
                listener.onVideoCompleted();
            }
        }

        @Override
        public void onRewardedVideoStarted() {
            super.onRewardedVideoStarted();
            if (listener != null) {
                listener.onVideoStarted();
            }
        }

        @Override
        public void onRewardEarned(
            RewardInfo rewardInfo,
            String adUnitId,
            String placementName,
            String networkName,
            String adNetwork,
            int totalNetworks,
            String creativeId,
            double adValue
        ) {
            if (listener != null) {
                listener.onRewardEarned(rewardInfo);
            }
            AdEvents.reportRewardGranted("rewarded", adUnitId,
                                         placementName, null, networkName, adNetwork, totalNetworks, creativeId, adValue);
        }
    };

    public RewardedAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public static RewardedAdHelper create(Activity activity, String adUnitId) {
        int platform = AdsManager.getInstance().getMediationPlatform(activity);
        // 0 selects AppLovin MAX, anything else AdMob
        if (platform == 0) {
            return new AppLovinRewardedHelper(activity, adUnitId);
        } else {
            return new AdmobRewardedHelper(activity, adUnitId);
        }
    }

    @Override
    protected void doLoadAd(String placementName) {
        status = "Ad is loading";
        loadStartTime = System.currentTimeMillis();
        AdEvents.reportAdRequest("rewarded", adUnitId, placementName);
    }

    @Override
    public void onClientShowingLimitation(String placementName, String reason) {
        reason = AdEvents.withReadyFlag(reason, isReady());
        if (!isReady()) {
            reason = reason + ", Reason: " + status;
            this.previousEventTime = this.lastEventTime;
            this.lastEventTime = System.currentTimeMillis();
            if (this.previousEventTime != 0) {
                reason += ", Failed interval: " + (this.lastEventTime - this.previousEventTime);
            }
        }
        AdEvents.reportAdShow("rewarded", adUnitId, placementName, reason);
    }

    protected void trackEvent(String placementName, String reason) {
        if ("sdk-Ad Not Ready".equals(reason)) {
            reason = reason + ", Reason: " + status;
            this.previousEventTime = this.lastEventTime;
            this.lastEventTime = System.currentTimeMillis();
            if (this.previousEventTime != 0) {
                reason += ", Failed interval: " + (this.lastEventTime - this.previousEventTime);
            }
        }
        AdEvents.reportAdShow("rewarded", adUnitId, placementName, reason);
    }

    public void reset() {
        this.listener = null;
        this.status = "Ad is idle";
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public void show(String name) {
        this.placementName = name;
        AdEvents.reportAdShowing("rewarded", adUnitId, placementName);
    }
}
