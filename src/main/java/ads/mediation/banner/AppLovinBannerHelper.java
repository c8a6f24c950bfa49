/*
 * Loads and shows an AppLovin MAX banner for one ad unit, on top of BannerAd's load and show
 * handling. doLoadAd builds a new MaxAdView as wide as its parent and as tall as the adaptive
 * banner height. It forwards view callbacks to eventListener and revenue to RevenueTracker. It
 * also requests Amazon bids when the load starts and after each load success or failure, and
 * stores the bid result on the current view. The autoRefresh flag records pause and resume so that
 * load completion and show honour it. release hides an attached view, and reset destroys it.
 */
package ads.mediation.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import ads.analytics.AmazonAds;
import ads.analytics.RevenueTracker;
import ads.mediation.AdsManager;

public class AppLovinBannerHelper extends BannerAd {
    private MaxAdView adView;
    private volatile boolean loaded;
    /**
     * Remembers whether refresh should run. pause clears it, so later loads and placements keep
     * refresh stopped until resume.
     */
    private boolean autoRefresh = true;

    public AppLovinBannerHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * The bid result lands on whatever adView exists when the callback fires, and is dropped if
     * reset has cleared it.
     */
    private void attachAmazonBid() {
        AmazonAds.loadBanner(AdsManager.getInstance().getAppContext(), new AmazonAds.BidListener() {
            @Override public void onSuccess(DTBAdResponse response) {
                if (adView != null) adView.setLocalExtraParameter("amazon_ad_response", response);
            }
            @Override public void onFailure(AdError adError) {
                if (adView != null) adView.setLocalExtraParameter("amazon_ad_error", adError);
            }
        });
    }

    @Override
    public void resume() {
        autoRefresh = true;
        if (adView != null) adView.startAutoRefresh();
    }

    @Override
    public void pause() {
        autoRefresh = false;
        if (adView != null) adView.stopAutoRefresh();
    }

    /**
     * Stops refresh but leaves autoRefresh unchanged, so show restarts refresh when
     * re-showing.
     */
    @Override
    public void release() {
        if (adView != null && adView.getParent() != null) {
            adView.setVisibility(View.GONE);
            adView.stopAutoRefresh();
        }
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    @Override
    protected void doLoadAd(final String name) {
        loaded = false;
        adView = new MaxAdView(adUnitId, activity);
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdClicked(MaxAd ad) {
                if (eventListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    // -1 marks a missing waterfall, for both the response count here and the
                    // latency below.
                    int responseSize = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    eventListener.onClicked(adUnitId,placementName,ad.getSize().toString(),ad.getNetworkName(),waterfallName,responseSize,ad.getCreativeId(), ad.getRevenue());
                }
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                // The listener is copied to a local so the null check and the call use the same
                // reference.
                BannerAdListener bannerAdListener = eventListener;
                if (bannerAdListener != null) {
                    bannerAdListener.onAdCollapsed();
                }
            }

            // Display failures and hides are not reported to eventListener.
            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (eventListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int responseSize = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    long latencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;

                    eventListener.onShown(adUnitId,placementName,ad.getSize().toString(),ad.getNetworkName(),waterfallName,responseSize,latencyMillis,ad.getCreativeId(),ad.getRevenue());
                }
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
                BannerAdListener bannerAdListener = eventListener;
                if (bannerAdListener != null) {
                    bannerAdListener.onAdExpanded();
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Here adUnitId is the callback parameter, which shadows the field.
                loaded = false;
                if (eventListener != null) {
                    eventListener.onLoadFailed(adUnitId, error.getMessage(), name, elapsedSince(loadStartTime));
                }
                // A new Amazon bid is requested after a failure as well as after a success.
                attachAmazonBid();
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                // Keeps refresh stopped if pause ran before this load finished.
                if (adView != null && !autoRefresh) {
                    adView.stopAutoRefresh();
                }
                loaded = true;
                if (eventListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int responseSize = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    long latencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;
                    eventListener.onLoadSuccess(adUnitId,name,elapsedSince(loadStartTime),ad.getSize().toString(),ad.getNetworkName(),waterfallName,responseSize,latencyMillis,ad.getCreativeId(),ad.getRevenue());
                }
                attachAmazonBid();
            }
        });
        adView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                RevenueTracker.trackMaxRevenue(ad);
            }
        });

        // Example: an adaptive height of 50 dp at density 3 gives 150 px.
        int heightDp = MaxAdFormat.BANNER.getAdaptiveSize(this.activity).getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx(this.activity, heightDp);

        // Match the parent's width, with the adaptive banner height
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, heightPx );
        adView.setLayoutParams(params);
        // autoLoad is passed as the string "true" or "false".
        adView.setExtraParameter("adaptive_banner", String.valueOf(autoLoad));
        // A null or empty name leaves the placement unset.
        if (!TextUtils.isEmpty(name)) {
            adView.setPlacement(name);
        }
        adView.loadAd();
        // The first Amazon bid is requested while the MAX load is running.
        attachAmazonBid();
        super.doLoadAd(name);
    }

    @Override
    public void reset() {
        // Unlike the AdMob helper, super.reset runs even when no view exists.
        if (adView != null) {
            adView.destroy();
        }
        adView = null;
        super.reset();
    }

    @Override
    public void show(ViewGroup adContainer, String name) {
        if (adView == null || adContainer == null) {
            reportNotReady(name, "AdView is null or AdContainer is null");
            return;
        }

        // Report whether the ad was ready or not
        reportNotReady(name, isReady() ? null : "sdk-Ad Not Ready");

        // An attached view is only made visible again if release hid it; the container is
        // untouched and super.show is not called again.
        if (adView.getParent() != null) { // Ad is already in AdContainer
            if (adView.getVisibility() == View.GONE) { // Resume banner refresh
                adView.setVisibility(View.VISIBLE);
                if (autoRefresh) adView.startAutoRefresh();
            }
            return;
        }

        // Clearing the container leaves this banner as its only child.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adView.setVisibility(View.VISIBLE);

        // Refresh is not started if pause was called and resume has not followed.
        if (autoRefresh) {
            adView.startAutoRefresh();
        }

        // super.show runs only when the view is first attached.
        super.show(adContainer, name);
    }
}
