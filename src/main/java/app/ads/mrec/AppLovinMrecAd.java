/*
 * Wraps an AppLovin MAX MREC view for the shared base class. doLoadAd creates the view and
 * attaches a listener that sets the loaded flag. That listener passes load, display and click
 * details to eventListener, including the waterfall name, the number of network responses and the
 * latency. doLoadAd also gives the view a 300x250 dp layout and an optional placement, starts the
 * load, and then calls the base. resume and pause record the autoRefresh flag, which onAdLoaded
 * and show consult later. show attaches the view once; later calls only unhide it, and release
 * stops refresh without touching the flag.
 */
package app.ads.mrec;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.List;

import ads.analytics.RevenueTracker;

/**
 * Handles the lifecycle of Medium Rectangle (MREC) ads from AppLovin MAX.
 */
public class AppLovinMrecAd extends BaseMrecAd {

    /**
     * Created anew by each doLoadAd. reset destroys it and sets it to null, and the listener
     * checks it before stopping refresh.
     */
    private MaxAdView adView;
    /**
     * Remembers the last resume/pause request, so a load or attach that finishes afterwards
     * honours it.
     */
    private boolean autoRefresh = true;
    /**
     * Volatile because the SDK listener writes it while isReady may read it.
     */
    private volatile boolean loaded;

    public AppLovinMrecAd(Activity activity, String placement) {
        super(activity, placement);
    }

    /**
     * Here resume and pause start and stop auto-refresh. A view that does not exist yet
     * picks the flag up later.
     */
    @Override
    public void resume() {
        autoRefresh = true;
        if (adView != null) {
            adView.startAutoRefresh();
        }
    }

    @Override
    public void pause() {
        autoRefresh = false;
        if (adView != null) {
            adView.stopAutoRefresh();
        }
    }

    @Override
    public void release() {
        // Stops refresh but leaves autoRefresh unchanged, so the next show restarts
        // refresh if it was on.
        if (adView != null && adView.getParent() != null) {
            adView.setVisibility(View.GONE);
            adView.stopAutoRefresh();
        }
    }

    @Override
    public boolean isReady() {
        // True only between a successful load and the next load or load failure.
        return loaded;
    }

    @Override
    protected void doLoadAd(String placement) {
        // Cleared before the new view is built, so isReady reports false until this request
        // succeeds.
        loaded = false;
        // The unit id and the MREC format are given at construction. The view takes this activity
        // as its context.
        adView = new MaxAdView(adUnitId, MaxAdFormat.MREC, activity);

        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                // Keep auto-refresh stopped if it was paused before this load completed
                if (adView != null && !autoRefresh) {
                    adView.stopAutoRefresh();
                }
                // Set before the listener check, so readiness is recorded even when nobody
                // listens.
                loaded = true;

                if (eventListener == null) {
                    return;
                }
                MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
                String networkName = null;
                // -1 marks a value as unknown when the ad has no waterfall info. A waterfall with
                // three network responses gives networkCount 3.
                int networkCount = -1;
                long latencyMillis = -1;
                if (waterfall != null) {
                    networkName = waterfall.getName();
                    List<MaxNetworkResponseInfo> responses = waterfall.getNetworkResponses();
                    networkCount = responses.size();
                    latencyMillis = waterfall.getLatencyMillis();
                }
                String adSize = maxAd.getSize().toString();
                // Unlike the AdMob path, this report fills every field, including the ad's
                // creative id and revenue.
                eventListener.onLoadSuccess(adUnitId, placement, elapsedSince(loadStartTime), adSize,
                        maxAd.getNetworkName(), networkName, networkCount, latencyMillis,
                        maxAd.getCreativeId(), maxAd.getRevenue());
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                loaded = false;
                if (eventListener == null) {
                    return;
                }
                // The elapsed time is measured from the loadStartTime recorded by the base.
                eventListener.onLoadFailed(adUnitId, error.getMessage(), placement,
                        elapsedSince(loadStartTime));
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                if (eventListener == null) {
                    return;
                }
                MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
                String networkName = null;
                int networkCount = -1;
                long latencyMillis = -1;
                if (waterfall != null) {
                    networkName = waterfall.getName();
                    List<MaxNetworkResponseInfo> responses = waterfall.getNetworkResponses();
                    networkCount = responses.size();
                    latencyMillis = waterfall.getLatencyMillis();
                }
                String adSize = maxAd.getSize().toString();
                // Uses placementName from show, and reports the same waterfall details as the load
                // report.
                eventListener.onShown(adUnitId, placementName, adSize, maxAd.getNetworkName(),
                        networkName, networkCount, latencyMillis,
                        maxAd.getCreativeId(), maxAd.getRevenue());
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
            }

            @Override
            public void onAdClicked(final MaxAd maxAd) {
                if (eventListener == null) {
                    return;
                }
                MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
                String networkName = null;
                int networkCount = -1;
                // Clicks carry no latency, so only the name and the response count come from the
                // waterfall.
                if (waterfall != null) {
                    networkName = waterfall.getName();
                    List<MaxNetworkResponseInfo> responses = waterfall.getNetworkResponses();
                    networkCount = responses.size();
                }
                String adSize = maxAd.getSize().toString();
                eventListener.onClicked(adUnitId, placementName, adSize, maxAd.getNetworkName(), networkName,
                        networkCount, maxAd.getCreativeId(), maxAd.getRevenue());
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
            }

            @Override
            public void onAdExpanded(MaxAd maxAd) {
                if (eventListener != null) {
                    // Expand and collapse are forwarded only by this subclass; the base passes
                    // them on to the app callback.
                    eventListener.onExpanded();
                }
            }

            @Override
            public void onAdCollapsed(MaxAd maxAd) {
                if (eventListener != null) {
                    eventListener.onCollapsed();
                }
            }
        });
        // Revenue events go straight to the tracker, with no network lookup in this class.
        adView.setRevenueListener(RevenueTracker::trackMaxRevenue);

        // Set custom width and height based on device density
        int widthPx = AppLovinSdkUtils.dpToPx(activity, 300);
        int heightPx = AppLovinSdkUtils.dpToPx(activity, 250);
        // At a screen density of 2, 300x250 dp becomes 600x500 pixels.
        adView.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));

        // A null or empty placement leaves the view's placement unset.
        if (!TextUtils.isEmpty(placement)) {
            adView.setPlacement(placement);
        }

        // Load the ad
        adView.loadAd();

        // The base runs last, setting the loading status, loadStartTime and the request report.
        super.doLoadAd(placement);
    }

    @Override
    public void reset() {
        // Unlike the AdMob version, this resets the base even when no view exists, so the callback
        // and status are cleared either way.
        if (adView != null) {
            adView.destroy();
        }
        adView = null;
        super.reset();
    }


    @Override
    public void show(ViewGroup adContainer, String placement) {
        if (adView == null || adContainer == null) {
            logStatus(placement, "AdView is null or AdContainer is null");
            return;
        }
        // Not being ready is only reported; the view is attached regardless.
        logStatus(placement, isReady() ? null : "sdk-Ad Not Ready");

        if (adView.getParent() == null) {
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adView.setVisibility(View.VISIBLE);
            // Refresh starts only if the last resume or pause asked for it, so an app that paused
            // first keeps it stopped.
            if (autoRefresh) {
                adView.startAutoRefresh();
            }
        } else {
            if (adView.getVisibility() == View.GONE) {
                adView.setVisibility(View.VISIBLE);
                if (autoRefresh) {
                    adView.startAutoRefresh();
                }
            }
            // Only the first attach reaches super.show; after that, neither placementName nor the
            // showing report changes.
            return;
        }
        super.show(adContainer, placement);
    }
}
