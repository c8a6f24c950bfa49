/*
 * Holds the state and reporting shared by the AdMob and MAX MREC adapters, and create picks which
 * one to build. Subclasses call super.doLoadAd to set the status text and start time, and
 * super.show on the first attach. Their SDK callbacks feed eventListener, which updates the status
 * text, notifies the app callback given to setCallback, and reports analytics events under the
 * "mrec" format. The status text and event times shared by onClientShowingLimitation and logStatus
 * add the reason and interval to reports of not-ready shows. reset clears the app callback and the
 * status.
 */
package app.ads.mrec;

import android.app.Activity;
import android.view.ViewGroup;

import ads.analytics.AdEvents;
import ads.core.AdBase;
import ads.core.AdEventForwarder;
import ads.core.AdStateListener;
import ads.mediation.AdsManager;

/**
 * The base class for MREC (Medium Rectangle) ads.
 */
public abstract class BaseMrecAd extends AdBase implements AdStateListener {

    /**
     * Set by setCallback and cleared by reset. Each forwarding method checks it for null, so
     * events still reach analytics when no app callback exists.
     */
    private MrecCallback listener;

    /**
     * The single bridge from both subclasses' SDK listeners to the app callback and the analytics
     * reports.
     */
    protected MrecListener eventListener = new MrecListener() {

        @Override
        public void onExpanded() {
            if (listener != null) {
                listener.onExpanded();
            }
        }

        @Override
        public void onCollapsed() {
            if (listener != null) {
                listener.onCollapsed();
            }
        }

        @Override
        public void onLoadSuccess(String adUnit, String placement, long duration, String adSize,
                                  String network, String waterfallName, int networkResponses,
                                  long latency, String creativeId, double revenue) {
            // The status text set here is later appended to reports of shows that were not ready.
            status = "Ad load success";
            if (listener != null) {
                listener.onLoadSuccess();
            }
            AdEvents.reportAdLoaded("mrec", adUnit, placement, duration, adSize, network, waterfallName,
                    networkResponses, latency, creativeId, revenue);
        }

        @Override
        public void onLoadFailed(String adUnit, String reason, String placement, long duration) {
            status = "Ad load failed";
            if (listener != null) {
                listener.onLoadFailed(adUnit, reason);
            }
            AdEvents.reportAdFailed("mrec", adUnitId, placement, reason, duration);
        }

        @Override
        public void onClicked(String adUnit, String placement, String adSize, String network,
                              String waterfallName, int networkResponses, String creativeId, double revenue) {
            if (listener != null) {
                listener.onClicked();
            }
            AdEvents.reportAdClick("mrec", adUnitId, placement, adSize, network, waterfallName,
                    networkResponses, creativeId, revenue);
        }

        @Override
        public void onShown(String adUnit, String placement, String adSize, String network,
                            String waterfallName, int networkResponses, long latency, String creativeId,
                            double revenue) {
            // A display marks the status as shown and notifies the app through onAlreadyShown.
            status = "Ad has already shown";
            if (listener != null) {
                listener.onAlreadyShown();
            }
            AdEvents.reportAdImpression("mrec", adUnitId, placement, adSize, network, waterfallName,
                    networkResponses, latency, creativeId, revenue);
        }

        @Override
        public void onAdOpened() {
            if (listener != null) {
                listener.onOpened();
            }
        }

        @Override
        public void onImpression(String adUnit, String placement, String adSize, String network,
                                 String waterfallName, int networkResponses, long latency, String creativeId,
                                 double revenue, long duration) {
            AdEventForwarder.logImpression(this, adUnit, placement, adSize, network,
                    waterfallName, networkResponses, latency, creativeId, revenue, duration);
        }

        @Override
        public void onShowFailed(String adUnit, String message, String placement, String adSize,
                                 String network, String waterfallName, int networkResponses, String creativeId,
                                 long duration) {
            AdEventForwarder.logShowFailed(this, adUnit, message, placement, adSize, network,
                    waterfallName, networkResponses, creativeId, duration);
        }
    };

    public BaseMrecAd(Activity activity, String placement) {
        super(activity, placement);
    }

    /**
     * A getMediationPlatform result of 0 selects MAX. Any other value selects AdMob.
     */
    public static BaseMrecAd create(Activity activity, String placement) {
        // The platform number comes from the shared ads manager for this activity.
        final AdsManager adsManager = AdsManager.getInstance();
        int type = adsManager.getMediationPlatform(activity);
        if (type == 0) {
            return new AppLovinMrecAd(activity, placement);
        }
        return new AdMobMrecAd(activity, placement);
    }

    @Override
    protected void doLoadAd(String placement) {
        status = "Ad is loading";
        // elapsedSince in the subclasses' load callbacks measures from this time.
        loadStartTime = System.currentTimeMillis();
        AdEvents.reportAdRequest("mrec", adUnitId, placement);
    }

    public void reset() {
        // After reset, later events reach no app code until setCallback is called again. The
        // status returns to idle.
        listener = null;
        status = "Ad is idle";
    }

    public void setCallback(MrecCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClientShowingLimitation(String adFormat, String reason) {
        // The ready flag is always added. The status and the interval are added only when the ad
        // is not ready.
        reason = AdEvents.withReadyFlag(reason, isReady());
        if (!isReady()) {
            reason += ", Reason: " + status;
            // The interval is measured against the previous not-ready event. For example, events
            // at 10000 and 12500 ms give "Failed interval: 2500". On the first event,
            // previousEventTime is 0, so no interval is added.
            previousEventTime = lastEventTime;
            lastEventTime = System.currentTimeMillis();
            if (previousEventTime != 0) {
                reason += ", Failed interval: " + (lastEventTime - previousEventTime);
            }
        }
        AdEvents.reportAdShow("mrec", adUnitId, adFormat, reason);
    }

    protected void logStatus(String placement, String detail) {
        // Only this exact detail string is extended. It shares lastEventTime with
        // onClientShowingLimitation, so the interval can span both kinds of event.
        if ("sdk-Ad Not Ready".equals(detail)) {
            detail += ", Reason: " + status;
            previousEventTime = lastEventTime;
            lastEventTime = System.currentTimeMillis();
            if (previousEventTime != 0) {
                detail += ", Failed interval: " + (lastEventTime - previousEventTime);
            }
        }
        // For a ready ad the subclasses pass null, and it is reported as given.
        AdEvents.reportAdShow("mrec", adUnitId, placement, detail);
    }

    public void show(ViewGroup adContainer, String placement) {
        // Impression and click reports read placementName, so they use the placement of the first
        // show.
        placementName = placement;
        AdEvents.reportAdShowing("mrec", adUnitId, placement);
    }
}
