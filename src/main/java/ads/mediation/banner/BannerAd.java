/*
 * Base for banner wrappers. A factory picks the SDK helper, doLoadAd stamps status and load time,
 * and the eventListener adapter turns SDK events into client listener calls and AdEvents reports
 * under the banner format. Unlike the interstitial base, it takes resume, pause and release from
 * AdStateListener and leaves them to subclasses, and show receives a ViewGroup. Impression and
 * show-failure events go only to AdEventForwarder, so they change no status and reach neither the
 * client listener nor AdEvents.
 */
package ads.mediation.banner;

import android.app.Activity;
import android.view.ViewGroup;

import ads.analytics.AdEvents;
import ads.core.AdBase;
import ads.core.AdEventForwarder;
import ads.core.AdStateListener;
import ads.mediation.AdsManager;

public abstract class BannerAd extends AdBase implements AdStateListener {

    public static BannerAd create(Activity activity, String adSpaceId) {
        // Platform 0 uses the AppLovin helper, anything else falls back to AdMob
        if (AdsManager.getInstance().getMediationPlatform(activity) == 0) {
            return new AppLovinBannerHelper(activity, adSpaceId);
        } else {
            return new AdmobBannerHelper(activity, adSpaceId);
        }
    }

    private BannerAdAdapter listener;
    protected boolean autoLoad = true;

    /**
     * Every callback checks for a null listener because reset() can detach it while the SDK is
     * still reporting. The status strings set here are the text that onClientShowingLimitation and
     * reportNotReady append later.
     */
    protected BannerAdListener eventListener = new BannerAdListener() {

        @Override
        public void onAdExpanded() {
            // Expand and collapse events go only to the client listener, with no analytics report.
            if (listener != null)
                listener.onExpanded();
        }

        @Override
        public void onAdCollapsed() {
            if (listener != null)
                listener.onCollapsed();
        }

        @Override
        public void onLoadSuccess(String adId, String adPoint, long duration, String adSize, String adapterClassName,
                                  String waterfallName, int networkResponses, long latency, String creativeId, double revenue) {
            // Load success resets the status that later not-ready reports quote.
            status = "Ad load success";

            if (listener != null)
                listener.onLoadSuccess();

            AdEvents.reportAdLoaded("banner", adId, adPoint, duration, adSize, adapterClassName, waterfallName, networkResponses, latency, creativeId, revenue);
        }

        @Override
        public void onAdOpened() {
            if (listener != null)
                listener.onOpened();
        }

        @Override
        public void onShown(String adId, String adPoint, String adSize, String adapterClassName,
                            String waterfallName, int networkResponses, long latency, String creativeId, double revenue) {
            // Unlike the interstitial adapter, this does not stamp shownTime.
            status = "Ad has already shown";

            if (listener != null)
                listener.onAlreadyShown();

            // Reports this object's adUnitId in place of the adId argument.
            AdEvents.reportAdImpression("banner", BannerAd.this.adUnitId, adPoint, adSize, adapterClassName, waterfallName, networkResponses, latency, creativeId, revenue);
        }

        @Override
        public void onLoadFailed(String adId, String message, String adPoint, long duration) {
            status = "Ad load failed";

            if (listener != null)
                listener.onLoadFailed(adId, message);

            AdEvents.reportAdFailed("banner", BannerAd.this.adUnitId, adPoint, message, duration);
        }

        @Override
        public void onClicked(String adId, String adPoint, String adSize, String adapterClassName,
                              String waterfallName, int networkResponses, String creativeId, double revenue) {
            if (listener != null)
                listener.onClicked();

            AdEvents.reportAdClick("banner", BannerAd.this.adUnitId, adPoint, adSize, adapterClassName, waterfallName, networkResponses, creativeId, revenue);
        }

        @Override
        public void onImpression(String adId, String adPoint, String adSize, String adapterClassName,
                                 String waterfallName, int networkResponses, long latency, String creativeId, double revenue, long duration) {
            // No status change or client callback happens for banner impressions.
            AdEventForwarder.logImpression(
                    this,
                    adId,
                    adPoint,
                    adSize,
                    adapterClassName,
                    waterfallName,
                    networkResponses,
                    latency,
                    creativeId,
                    revenue,
                    duration
            );
        }

        @Override
        public void onShowFailed(String adId, String message, String adPoint, String adSize,
                                 String adapterClassName, String waterfallName, int networkResponses, String creativeId, long duration) {
            // Show failures leave status unchanged and do not call the client listener.
            AdEventForwarder.logShowFailed(
                    this,
                    adId,
                    message,
                    adPoint,
                    adSize,
                    adapterClassName,
                    waterfallName,
                    networkResponses,
                    creativeId,
                    duration
            );
        }
    };

    public BannerAd(Activity activity, String adSpaceId) {
        super(activity, adSpaceId);
    }

    @Override
    protected void doLoadAd(String adPoint) {
        // Subclasses call this when they issue their SDK request, so loadStartTime marks the
        // request.
        this.status = "Ad is loading";
        loadStartTime = System.currentTimeMillis();
        AdEvents.reportAdRequest("banner", adUnitId, adPoint);
    }

    @Override
    public void onClientShowingLimitation(String adPoint, String reason) {
        // withReadyFlag adds readiness to the reason; status and interval text follow only when
        // not ready.
        reason = AdEvents.withReadyFlag(reason, isReady());

        if (!isReady()) {
            // Example: status "Ad is loading", a previous report at 2,000 ms and now 2,600 ms
            // append ", Reason: Ad is loading, Failed interval: 600".
            reason += ", Reason: " + status;

            previousEventTime = lastEventTime;
            lastEventTime = System.currentTimeMillis();

            if (previousEventTime != 0)
                reason += ", Failed interval: " + (lastEventTime - previousEventTime);
        }

        AdEvents.reportAdShow("banner", adUnitId, adPoint, reason);
    }

    protected void reportNotReady(String adPoint, String reason) {
        // Only this exact reason string is extended; any other reason, including null, passes
        // through unchanged. The separators differ from onClientShowingLimitation, so the two texts
        // are not formatted alike.
        if ("sdk-Ad Not Ready".equals(reason)) {
            // Example: the same case here gives "sdk-Ad Not Ready Reason: Ad is loading  interval:
            // 600".
            reason = reason + " Reason: " + status;

            previousEventTime = lastEventTime;
            lastEventTime = System.currentTimeMillis();

            if (previousEventTime != 0)
                reason = reason + "  interval: " + (lastEventTime - previousEventTime);
        }

        AdEvents.reportAdShow("banner", adUnitId, adPoint, reason);
    }

    /**
     * It detaches the client listener, so later SDK callbacks reach only AdEvents.
     */
    public void reset() {
        listener = null;
        status = "Ad is idle";
    }

    public void setListener(BannerAdAdapter listener) {
        this.listener = listener;
    }

    /**
     * Records the placement that later banner events report, and logs the showing event.
     */
    public void show(ViewGroup container, String adPoint) {
        this.placementName = adPoint;
        AdEvents.reportAdShowing("banner", this.adUnitId, adPoint);
    }
}
