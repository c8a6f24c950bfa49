/*
 * Static entry points that match AdEventListener's impression and show-failure argument lists,
 * plus an open event. BannerAd routes its impression and show-failure callbacks here, and
 * InterstitialEventAdapter routes onAdOpened here.
 */
package ads.core;

// No-op forwarding hooks.
public final class AdEventForwarder {

    /**
     * The listener is passed in, but no method is called on it, so nothing reaches AdEvents
     * through here.
     */
    public static void logImpression(
            AdEventListener listener,
            String adId,
            String adPoint,
            String adSize,
            String adapterClassName,
            String waterfallName,
            int networkResponses,
            long latency,
            String creativeId,
            double revenue,
            long duration
    ) {
    }

    public static void logShowFailed(
            AdEventListener listener,
            String adId,
            String message,
            String adPoint,
            String adSize,
            String adapterClassName,
            String waterfallName,
            int networkResponses,
            String creativeId,
            long duration
    ) {
    }

    public static void logOpened(AdEventListener listener) {
    }
}
