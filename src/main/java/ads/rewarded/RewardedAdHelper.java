/*
 * Base for the rewarded helpers. It holds one optional RewardedAdListener, a status string and an
 * eventForwarder that subclasses call from their SDK callbacks. Each forwarder method notifies the
 * listener if one is set, then reports the event to AdEvents under the "rewarded" format tag;
 * load, show and load-failure events also update status. create picks the concrete helper from the
 * mediation platform, and doLoadAd and show record the request and the show. The not-ready paths
 * build a reason string from status and the time since the previous not-ready event.
 */
package ads.rewarded;

import android.app.Activity;

import ads.core.AdBase;
import ads.mediation.AdsManager;
import ads.analytics.AdEvents;

public abstract class RewardedAdHelper extends AdBase {

    /**
     * Null until setListener is called; reset sets it back to null, after which events are only
     * reported.
     */
    private RewardedAdListener listener;

    /**
     * Subclasses call these instead of the listener, which keeps listener notification and
     * analytics reporting together.
     */
    protected RewardedEventForwarder eventForwarder = new RewardedEventForwarder() {
        @Override
        public void onLoadSuccess(
            String adUnitId,
            String placementName,
            long duration,
            String adSize,
            String networkName,
            String waterfallName,
            int networkResponses,
            long latency,
            String creativeId,
            double revenue
        ) {
            // status feeds the not-ready reasons built in onClientShowingLimitation and
            // trackEvent.
            status = "Ad load success";
            if (listener != null) {
                listener.onLoadSuccess();
            }
            // The report uses the adUnitId argument rather than the helper's own field.
            AdEvents.reportAdLoaded("rewarded", adUnitId,
                                    placementName, duration,
                                    adSize, networkName,
                                    waterfallName, networkResponses,
                                    latency, creativeId, revenue);
        }

        @Override
        public void onImpression(
            String adUnitId,
            String placementName,
            String adSize,
            String networkName,
            String waterfallName,
            int networkResponses,
            long latency,
            String creativeId,
            double revenue,
            long duration
        ) {
            // Called when the ad is hidden, so it maps to the listener's onClosed and a close
            // report; the close report uses the helper's own adUnitId.
            if (listener != null) {
                listener.onClosed();
            }
            AdEvents.reportAdClose("rewarded", RewardedAdHelper.this.adUnitId,
                                   placementName, adSize,
                                   networkName, waterfallName,
                                   networkResponses, latency,
                                   creativeId, revenue, duration);
        }

        @Override
        public void onShowFailed(
            String adUnitId,
            String message,
            String placementName,
            String adSize,
            String networkName,
            String waterfallName,
            int networkResponses,
            String creativeId,
            long duration
        ) {
            if (listener != null) {
                // A show failure reaches the listener as onNotReady, with the id and message
                // passed in.
                listener.onNotReady(adUnitId, message);
            }
            AdEvents.reportAdShowFailed("rewarded", RewardedAdHelper.this.adUnitId, placementName,
                                        adSize, networkName, waterfallName, networkResponses, creativeId, message, duration);
        }

        @Override
        public void onLoadFailed(String adUnitId, String message, String placementName, long duration) {
            status = "Ad load failed";
            if (listener != null) {
                listener.onLoadFailed(adUnitId, message);
            }
            AdEvents.reportAdFailed("rewarded", RewardedAdHelper.this.adUnitId, placementName, message, duration);
        }

        @Override
        public void onClicked(
            String adUnitId,
            String placementName,
            String adSize,
            String networkName,
            String waterfallName,
            int networkResponses,
            String creativeId,
            double revenue
        ) {
            if (listener != null) {
                listener.onClicked();
            }
            AdEvents.reportAdClick("rewarded", RewardedAdHelper.this.adUnitId, placementName,
                                   adSize, networkName, waterfallName, networkResponses, creativeId, revenue);
        }

        @Override
        public void onShown(
            String adUnitId,
            String placementName,
            String adSize,
            String networkName,
            String waterfallName,
            int networkResponses,
            long latency,
            String creativeId,
            double revenue
        ) {
            status = "Ad has already shown";
            // This wall-clock stamp is the start point for the duration in the later onImpression
            // close report.
            shownTime = System.currentTimeMillis();
            if (listener != null) {
                listener.onAlreadyShown();
            }
            AdEvents.reportAdImpression("rewarded", RewardedAdHelper.this.adUnitId,
                                        placementName, adSize, networkName, waterfallName, networkResponses, latency, creativeId, revenue);
        }

        @Override
        public void onRewardedVideoCompleted() {
            // The super call is the no-op hook in RewardedEventForwarder.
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
            String waterfallName,
            int networkResponses,
            String creativeId,
            double revenue
        ) {
            if (listener != null) {
                listener.onRewardEarned(rewardInfo);
            }
            // Reported with the adUnitId argument and a null ad size.
            AdEvents.reportRewardGranted("rewarded", adUnitId,
                                         placementName, null, networkName, waterfallName, networkResponses, creativeId, revenue);
        }
    };

    public RewardedAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * Returns a helper with no listener set and nothing loaded; loading and showing are up to the
     * caller.
     */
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
        // Sets status, stamps loadStartTime as the base for load and show-failure durations, and
        // reports the request; subclasses call this after starting their SDK load.
        status = "Ad is loading";
        loadStartTime = System.currentTimeMillis();
        AdEvents.reportAdRequest("rewarded", adUnitId, placementName);
    }

    @Override
    public void onClientShowingLimitation(String placementName, String reason) {
        // The ready flag is added to the reason first; the status and interval are appended only
        // when the ad is not ready.
        reason = AdEvents.withReadyFlag(reason, isReady());
        if (!isReady()) {
            // Example: with status "Ad load failed", a previous not-ready event at 10000 ms and
            // this one at 13500 ms, the reason ends with ", Reason: Ad load failed, Failed
            // interval: 3500". When previousEventTime is 0, as on the first occurrence, the
            // interval is left out.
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
        // Appends the same suffix as onClientShowingLimitation, but only for this exact reason
        // string; other reasons, null included, go out unchanged. Both methods share
        // lastEventTime, so one interval can span the two paths.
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
        // Clearing the listener here means setListener must be called again after reset.
        this.listener = null;
        this.status = "Ad is idle";
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public void show(String name) {
        // Stored so that the forwarder calls which pass placementName report the show placement.
        this.placementName = name;
        AdEvents.reportAdShowing("rewarded", adUnitId, placementName);
    }
}
