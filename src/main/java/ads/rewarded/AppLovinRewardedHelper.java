/*
 * Loads and shows an AppLovin MAX rewarded ad and translates each MAX callback into a call on the
 * inherited eventForwarder, which updates status, notifies the listener and reports analytics.
 * doLoadAd creates the MAX ad, attaches the listener and revenue tracking, starts the load and
 * then runs the base bookkeeping. show clears rewardGranted before showing; onUserRewarded sets
 * it, and onAdHidden reads it to decide whether to grant a fallback reward. Waterfall details come
 * from each callback's MaxAd, with -1 used for counts and latency when the waterfall is missing.
 */
package ads.rewarded;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import ads.analytics.RevenueTracker;

import java.util.concurrent.TimeUnit;

public class AppLovinRewardedHelper extends RewardedAdHelper {

    private int retryCount;
    private MaxRewardedAd maxRewardedAd;
    /**
     * Volatile so that the write in onUserRewarded is seen by the read in onAdHidden even if the
     * two callbacks run on different threads; cleared at each show.
     */
    private volatile boolean rewardGranted = false;
    /**
     * Uptime in ms recorded by onRewardedVideoStarted and read by onAdHidden for the 15-second
     * rule; it is not cleared between shows.
     */
    private long videoStartTime = 0L;

    public AppLovinRewardedHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * Matches the MAX network name case-insensitively against "google" or "admob"; a null or empty
     * name counts as non-Google. Example: "Google AdMob" gives true, "AppLovin" gives false.
     */
    private boolean isGoogleNetwork(String adNetwork) {
        if (TextUtils.isEmpty(adNetwork)) {
            return false;
        }

        return adNetwork.toLowerCase().contains("google") || adNetwork.toLowerCase().contains("admob");
    }

    @Override
    public boolean isReady() {
        // Needs both a created MAX ad and the SDK's own readiness; before the first load or after
        // reset, the null check gives false.
        return maxRewardedAd != null && maxRewardedAd.isReady();
    }

    @Override
    protected void doLoadAd(String placement) {
        // The MAX ad is fetched for this ad unit and activity on every load, and its listener is
        // set before loadAd so that no callback of this load is missed.
        maxRewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        maxRewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdClicked(MaxAd ad) {
                if (eventForwarder != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    // -1 marks a missing waterfall, which keeps it distinct from a waterfall with
                    // zero network responses.
                    int totalNetworks = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;

                    eventForwarder.onClicked(
                        adUnitId,
                        placementName,
                        null,
                        ad.getNetworkName(),
                        waterfallName,
                        totalNetworks,
                        ad.getCreativeId(),
                        ad.getRevenue()
                    );
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (eventForwarder != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int totalNetworks = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;

                    // Uses the ad's own unit id and, as the duration, the time since loadStartTime
                    // rather than the time since the show.
                    eventForwarder.onShowFailed(
                        ad.getAdUnitId(),
                        error.getMessage(),
                        placementName,
                        null,
                        ad.getNetworkName(),
                        waterfallName,
                        totalNetworks,
                        ad.getCreativeId(),
                        elapsedSince(loadStartTime)
                    );
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (eventForwarder != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int totalNetworks = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    // Waterfall latency is forwarded as the load time, or -1L when there is no
                    // waterfall.
                    long timeToLoad = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1L;

                    eventForwarder.onShown(
                        adUnitId,
                        placementName,
                        null,
                        ad.getNetworkName(),
                        waterfallName,
                        totalNetworks,
                        timeToLoad,
                        ad.getCreativeId(),
                        ad.getRevenue()
                    );
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (eventForwarder != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int totalNetworks = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    long timeToLoad = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1L;

                    // Fallback grant when onUserRewarded did not fire during this show: a
                    // non-Google network always gets a default RewardInfo (type "Rewarded For
                    // Hidden", amount 0) when the ad is hidden.
                    if (!rewardGranted) {
                        String adNetwork = ad.getNetworkName();
                        if (!isGoogleNetwork(adNetwork)) {
                            eventForwarder.onRewardEarned(
                                new RewardInfo(),
                                adUnitId,
                                placementName,
                                ad.getNetworkName(),
                                waterfallName,
                                totalNetworks,
                                ad.getCreativeId(),
                                ad.getRevenue()
                            );
                        } else {
                            // Google/AdMob ads are only rewarded here once 15 seconds have passed since the video started.
                            long videoShowDuration = SystemClock.uptimeMillis() - videoStartTime;
                            // Example: a start at uptime 100000 ms and a hide at 112000 gives
                            // 12000, which is under 15000, so no reward; a hide at 116000 gives
                            // 16000, so the default reward is granted.
                            if (videoShowDuration >= TimeUnit.SECONDS.toMillis(15L)) {
                                eventForwarder.onRewardEarned(
                                    new RewardInfo(),
                                    adUnitId,
                                    placementName,
                                    ad.getNetworkName(),
                                    waterfallName,
                                    totalNetworks,
                                    ad.getCreativeId(),
                                    ad.getRevenue()
                                );
                            }
                        }
                    }

                    // Sent on every hide, rewarded or not; the forwarder turns it into the
                    // listener's onClosed and a close report, with the time since shownTime as the
                    // duration.
                    eventForwarder.onImpression(
                        adUnitId,
                        placementName,
                        null,
                        ad.getNetworkName(),
                        waterfallName,
                        totalNetworks,
                        timeToLoad,
                        ad.getCreativeId(),
                        ad.getRevenue(),
                        elapsedSince(shownTime)
                    );
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (eventForwarder != null) {
                    eventForwarder.onLoadFailed(adUnitId, error.getMessage(), placement, elapsedSince(loadStartTime));
                }
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                retryCount = 0;
                if (eventForwarder != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int totalNetworks = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    long timeToLoad = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1L;

                    eventForwarder.onLoadSuccess(
                        adUnitId,
                        placement,
                        elapsedSince(loadStartTime),
                        null,
                        ad.getNetworkName(),
                        waterfallName,
                        totalNetworks,
                        timeToLoad,
                        ad.getCreativeId(),
                        ad.getRevenue()
                    );
                }
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                if (eventForwarder != null) {
                    eventForwarder.onRewardedVideoCompleted();
                }
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                // Uses the uptime clock, so the 15-second check in onAdHidden does not move with
                // wall-clock changes.
                videoStartTime = SystemClock.uptimeMillis();
                if (eventForwarder != null) {
                    eventForwarder.onRewardedVideoStarted();
                }
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                // Set before forwarding, so the hide handler skips its fallback grant for this
                // show.
                rewardGranted = true;

                if (eventForwarder != null) {
                    RewardInfo rewardInfo = new RewardInfo();
                    // The MAX label becomes the reward type, replacing the default.
                    rewardInfo.setType(reward.getLabel());
                    rewardInfo.setAmount(reward.getAmount());

                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int totalNetworks = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;

                    eventForwarder.onRewardEarned(
                        rewardInfo,
                        adUnitId,
                        placementName,
                        ad.getNetworkName(),
                        waterfallName,
                        totalNetworks,
                        ad.getCreativeId(),
                        ad.getRevenue()
                    );
                }
            }
        });

        // Revenue events go straight to RevenueTracker.trackMaxRevenue and do not pass through
        // eventForwarder.
        maxRewardedAd.setRevenueListener(RevenueTracker::trackMaxRevenue);
        maxRewardedAd.loadAd();
        // The base call sets status to "Ad is loading", stamps loadStartTime and reports the
        // request; here it runs after loadAd has already been called.
        super.doLoadAd(placement);
    }

    @Override
    public void reset() {
        if (maxRewardedAd != null) {
            // The MAX ad is destroyed before it is dropped; the base reset then clears the
            // listener and sets status to "Ad is idle".
            maxRewardedAd.destroy();
        }
        maxRewardedAd = null;
        super.reset();
    }

    @Override
    public void show(String placement) {
        if (!isReady()) {
            // "sdk-Ad Not Ready" is the exact string trackEvent checks for before appending the
            // status and the failure interval.
            trackEvent(placement, "sdk-Ad Not Ready");
            return;
        }

        // Cleared before each show, so a reward from an earlier show cannot suppress this show's
        // fallback grant.
        rewardGranted = false;

        trackEvent(placement, null);
        // The placement goes to MAX here, and super.show then stores it in placementName for the
        // callbacks.
        maxRewardedAd.showAd(placement);
        super.show(placement);
    }
}
