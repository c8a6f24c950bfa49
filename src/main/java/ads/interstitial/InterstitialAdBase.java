/*
 * Common layer for interstitial wrappers. A factory picks the SDK subclass, subclasses report raw
 * SDK events to eventListener, and that adapter updates status and shownTime, calls the optional
 * client listener and reports each event to AdEvents under the interstitial format. doLoadAd here
 * runs through each subclass's super call, which stamps the start time. show and reportStatus log
 * show attempts, with an interval between consecutive not-ready reports.
 */
package ads.interstitial;

import android.app.Activity;

import ads.analytics.AdEvents;
import ads.core.AdBase;
import ads.mediation.AdsManager;

/**
 * Interstitial base. It keeps status text and timing, and forwards events to an optional
 * listener and to AdEvents.
 */
public abstract class InterstitialAdBase extends AdBase {

    /**
     * The result of getMediationPlatform chooses the subclass. Platform 0 gets AppLovin; every other
     * value gets AdMob.
     */
    public static InterstitialAdBase create(Activity activity, String adSpaceId) {
        // Platform 0 uses AppLovin MAX, anything else falls back to AdMob
        if (AdsManager.getInstance().getMediationPlatform(activity) == 0) {
            return new AppLovinInterstitialAd(activity, adSpaceId);
        } else {
            return new AdMobInterstitialAd(activity, adSpaceId);
        }
    }

    /**
     * Holds the client callbacks; it is null after reset() until setListener runs again, and every
     * use checks for null.
     */
    private InterstitialAdListener listener;

    /**
     * Maps SDK events to client callbacks: an impression counts as a close, a show failure as not
     * ready, and a display as already shown.
     */
    protected InterstitialEventAdapter eventListener = new InterstitialEventAdapter() {

        @Override
        public void onLoadSuccess(String adId, String adPoint, long duration, String adSize, String adapterClassName,
                                  String waterfallName, int networkResponses, long latency, String creativeId, double revenue) {
            // The status strings set in this adapter are the text that not-ready reports append
            // later.
            status = "Ad load success";

            if (listener != null)
                listener.onLoadSuccess();

            AdEvents.reportAdLoaded("interstitial", adId, adPoint, duration, adSize, adapterClassName, waterfallName, networkResponses, latency, creativeId, revenue);
        }

        @Override
        public void onImpression(String adId, String adPoint, String adSize, String adapterClassName,
                                 String waterfallName, int networkResponses, long latency, String creativeId, double revenue, long duration) {
            if (listener != null)
                listener.onClosed();

            // Reports this object's adUnitId in place of the adId argument.
            AdEvents.reportAdClose("interstitial", InterstitialAdBase.this.adUnitId, adPoint, adSize, adapterClassName, waterfallName, networkResponses, latency, creativeId, revenue, duration);
        }

        @Override
        public void onShowFailed(String adId, String message, String adPoint, String adSize,
                                 String adapterClassName, String waterfallName, int networkResponses, String creativeId, long duration) {
            if (listener != null)
                listener.onNotReady(adId, message);

            AdEvents.reportAdShowFailed("interstitial", InterstitialAdBase.this.adUnitId, adPoint, adSize, adapterClassName, waterfallName, networkResponses, creativeId, message, duration);
        }

        @Override
        public void onLoadFailed(String adId, String message, String adPoint, long duration) {
            status = "Ad load failed";

            if (listener != null)
                listener.onLoadFailed(adId, message);

            AdEvents.reportAdFailed("interstitial", InterstitialAdBase.this.adUnitId, adPoint, message, duration);
        }

        @Override
        public void onClicked(String adId, String adPoint, String adSize, String adapterClassName,
                              String waterfallName, int networkResponses, String creativeId, double revenue) {
            if (listener != null)
                listener.onClicked();

            AdEvents.reportAdClick("interstitial", InterstitialAdBase.this.adUnitId, adPoint, adSize, adapterClassName, waterfallName, networkResponses, creativeId, revenue);
        }

        @Override
        public void onShown(String adId, String adPoint, String adSize, String adapterClassName,
                            String waterfallName, int networkResponses, long latency, String creativeId, double revenue) {
            // shownTime is the start point for the duration reported on close.
            status = "Ad has already shown";
            shownTime = System.currentTimeMillis();
            if (listener != null)
                listener.onAlreadyShown();

            AdEvents.reportAdImpression("interstitial", InterstitialAdBase.this.adUnitId, adPoint, adSize, adapterClassName, waterfallName, networkResponses, latency, creativeId, revenue);
        }
    };

    public InterstitialAdBase(Activity activity, String adSpaceId) {
        super(activity, adSpaceId);
    }

    @Override
    protected void doLoadAd(String adPoint) {
        // Subclasses call this after issuing their SDK request.
        this.status = "Ad is loading";
        loadStartTime = System.currentTimeMillis();
        AdEvents.reportAdRequest("interstitial", adUnitId, adPoint);
    }

    @Override
    public void onClientShowingLimitation(String adPoint, String reason) {
        // withReadyFlag adds readiness to the reason; status and interval text follow only when
        // the ad is not ready.
        reason = AdEvents.withReadyFlag(reason, isReady());

        if (!isReady()) {
            // Example: status "Ad load failed", a previous report at 5,000 ms and now 8,000 ms
            // append ", Reason: Ad load failed, Failed interval: 3000".
            reason += ", Reason: " + status;

            previousEventTime = lastEventTime;
            lastEventTime = System.currentTimeMillis();

            // On the first not-ready report lastEventTime was still zero, so no interval is added.
            if (previousEventTime != 0)
                reason += ", Failed interval: " + (lastEventTime - previousEventTime);
        }

        AdEvents.reportAdShow("interstitial", adUnitId, adPoint, reason);
    }

    /**
     * Only the exact "sdk-Ad Not Ready" reason gains status and interval text; a null reason
     * passes through unchanged. It shares lastEventTime with onClientShowingLimitation, so an
     * interval can span both kinds of report.
     */
    protected void reportStatus(String adPoint, String reason) {
        if ("sdk-Ad Not Ready".equals(reason)) {
            reason += ", Reason: " + status;

            previousEventTime = lastEventTime;
            lastEventTime = System.currentTimeMillis();

            if (previousEventTime != 0)
                reason += ", Failed interval: " + (lastEventTime - previousEventTime);
        }

        AdEvents.reportAdShow("interstitial", adUnitId, adPoint, reason);
    }

    /**
     * Subclasses clear their own ad object before calling this.
     */
    public void reset() {
        listener = null;
        status = "Ad is idle";
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void show(String adPoint) {
        // Show-time SDK callbacks report this placementName as their placement.
        this.placementName = adPoint;
        AdEvents.reportAdShowing("interstitial", this.adUnitId, adPoint);
    }
}
