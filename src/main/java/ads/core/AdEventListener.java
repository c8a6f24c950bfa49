/*
 * Callback contract that each SDK wrapper fills with load, show, impression, click and failure
 * details. The arguments share one layout: ad unit id, placement, size, adapter or network name,
 * waterfall name, network response count, latency, creative id and revenue. Wrappers pass null or
 * zero for details their SDK does not supply, and -1 when the AppLovin waterfall is absent.
 */
package ads.core;

public interface AdEventListener {

    void onLoadSuccess(
            String adId,
            String adPoint,
            long duration,
            String adSize,
            String adapterClassName,
            String waterfallName,
            int networkResponses,
            long latency,
            String creativeId,
            double revenue
    );

    void onImpression(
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
    );

    void onShowFailed(
            String adId,
            String message,
            String adPoint,
            String adSize,
            String adapterClassName,
            String waterfallName,
            int networkResponses,
            String creativeId,
            long duration
    );

    /**
     * The only failure callback without size, adapter or waterfall fields; duration is millis
     * since the load began.
     */
    void onLoadFailed(String adId, String message, String adPoint, long duration);

    void onClicked(
            String adId,
            String adPoint,
            String adSize,
            String adapterClassName,
            String waterfallName,
            int networkResponses,
            String creativeId,
            double revenue
    );

    void onShown(
            String adId,
            String adPoint,
            String adSize,
            String adapterClassName,
            String waterfallName,
            int networkResponses,
            long latency,
            String creativeId,
            double revenue
    );

    void onAdOpened();
}
