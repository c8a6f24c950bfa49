/*
 * Shared base for ad formats. It holds the activity, ad unit id, status text and timestamps that
 * subclasses update. load sends each request through the mediation manager, so doLoadAd runs at
 * once when the manager reports initialized, or later from the callback passed to initialize.
 */
package ads.core;

import android.app.Activity;

import ads.mediation.AdsManager;

public abstract class AdBase {

    protected Activity activity;
    protected String status = "Ad is idle";
    protected String adUnitId;
    /**
     * Epoch millis when the latest load began; subclasses subtract it for load and show-failure
     * durations.
     */
    protected long loadStartTime;
    protected long shownTime;
    protected String placementName;
    /**
     * The last two not-ready report times; a zero previous time means no earlier report.
     */
    protected long lastEventTime;
    protected long previousEventTime;

    public AdBase(Activity activity, String adSpaceId) {
        this.activity = activity;
        this.adUnitId = adSpaceId;
    }

    private void runLoad(String adPoint) {
        doLoadAd(adPoint);
    }

    protected long elapsedSince(long startTime) {
        // Example: a start of 1,000 and a current time of 1,250 give 250 ms.
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Before initialization, the load is deferred to the initialization listener. It then runs with
     * the same adPoint.
     */
    public void load(String adPoint) {
        if (AdsManager.getInstance().isInitialized()) {
            doLoadAd(adPoint);
        } else {
            AdsManager.getInstance().initialize(activity, () -> runLoad(adPoint));
        }
    }

    protected abstract void doLoadAd(String adPoint);

    public abstract boolean isReady();

    public abstract void onClientShowingLimitation(String adPoint, String reason);
}
