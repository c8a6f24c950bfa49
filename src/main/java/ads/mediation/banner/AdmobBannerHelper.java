/*
 * Loads and shows a Google Mobile Ads banner for one ad unit, on top of BannerAd's load and show
 * handling. doLoadAd builds a fresh AdView on every load. The view gets an adaptive width-based
 * size when autoLoad is set and the context is an Activity, otherwise the standard banner size.
 * SDK callbacks are forwarded to eventListener and paid events to RevenueTracker, then the request
 * starts. The callbacks set the volatile loaded flag that isReady reads. show attaches the view to
 * a container, release hides and pauses it while it stays attached, and reset destroys it.
 */
package ads.mediation.banner;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

import ads.analytics.Logger;
import ads.analytics.RevenueTracker;

/**
 * Helper class for Banner.
 */
public class AdmobBannerHelper extends BannerAd {

    /**
     * Replaced by each doLoadAd and set to null by reset; the callbacks null-check it because they
     * can fire after reset.
     */
    private AdView adView;
    /**
     * Written from SDK callbacks; volatile makes those writes visible to isReady callers on other
     * threads.
     */
    private volatile boolean loaded;

    public AdmobBannerHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    private AdSize createAdSize(Context context) {
        if (context instanceof Activity && this.autoLoad) {
            Activity activity = (Activity) context;
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            float density = displayMetrics.density;
            // Example: 1080 px wide at density 2.75 gives about 392.7 dp, truncated to 392 for the
            // anchored adaptive size.
            float adWidth = displayMetrics.widthPixels / density;

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) adWidth);
        } else {
            return AdSize.BANNER;
        }
    }

    private void onPaidEvent(AdValue value) {
        // "unknown" is reported when there is no view or no response info; otherwise the mediation
        // adapter class name is used.
        String adapter = "unknown";
        if (adView != null && adView.getResponseInfo() != null) {
            adapter = adView.getResponseInfo().getMediationAdapterClassName();
        }
        RevenueTracker.reportAdMobRevenue(this.adUnitId, "banner", adapter, value);
    }

    /**
     * Resumes the AdView. show calls this to restart a banner that release() or pause()
     * paused.
     */
    @Override
    public void resume() {
        if (adView != null) adView.resume();
    }

    @Override
    public void pause() {
        if (adView != null) adView.pause();
    }

    /**
     * Only an attached view is hidden and paused. The view is kept, so show can display it
     * again without reloading.
     */
    @Override public void release() {
        if (adView != null && adView.getParent() != null) {
            adView.setVisibility(View.GONE);
            pause();
        }
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    @Override
    protected void doLoadAd(final String name) {
        // Cleared before the new request so isReady is false while the load is in flight.
        loaded = false;
        adView = new AdView(activity);
        adView.setAdSize(createAdSize(activity));
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (eventListener != null && adView != null) {
                    ResponseInfo responseInfo = adView.getResponseInfo();
                    String adapterName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;

                    // Clicks report only the unit, placement and adapter name; the null and zero
                    // arguments fill the fields not available from this SDK here.
                    eventListener.onClicked(adUnitId, placementName,null,adapterName,null, 0, null, 0);
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                loaded = false;
                if (eventListener != null && adView != null) {
                    // Failures report the SDK message, the load name and the time elapsed since
                    // loadStartTime.
                    eventListener.onLoadFailed(adUnitId, error.getMessage(), name, elapsedSince(loadStartTime));
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (eventListener != null && adView != null) {
                    ResponseInfo responseInfo = adView.getResponseInfo();
                    String adapterName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
                    eventListener.onShown(adUnitId, placementName,null,adapterName,"",0,0,null, 0);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                loaded = true;
                if (eventListener != null && adView != null) {
                    ResponseInfo responseInfo = adView.getResponseInfo();
                    String adapterName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
                    eventListener.onLoadSuccess(adUnitId, name,elapsedSince(loadStartTime),  null,adapterName,null,0,0,null,0);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (eventListener != null) {
                    eventListener.onAdOpened();
                }
            }
        });
        // Revenue reports read the adapter name from whatever adView is current when the event
        // fires.
        adView.setOnPaidEventListener(this::onPaidEvent);

        AdRequest request = new AdRequest.Builder().build();
        Logger.debug("AdmobBannerAdHelper", "" + request.isTestDevice(activity.getApplicationContext()));
        adView.loadAd(request);

        // BannerAd's own load step runs only after the request has been started.
        super.doLoadAd(name);
    }

    @Override
    public void reset() {
        // With no view, super.reset is skipped as well.
        if (adView == null) {
            return;
        }
        // Destroying and nulling the view makes a later show report "AdView is null" instead of
        // reusing a destroyed view.
        adView.destroy();
        adView = null;
        super.reset();
    }

    @Override
    public void show(ViewGroup adContainer, final String name) {
        if (adView == null || adContainer == null) {
            reportNotReady(name, "AdView is null or AdContainer is null");
            return;
        }

        // A null reason is passed when ready; either way show goes on, so a not-yet-loaded banner
        // is still attached and fills in when its load completes.
        reportNotReady(name, isReady() ? null : "sdk-Ad Not Ready");

        // Already attached: it is only re-shown and resumed if release() hid it. The container is
        // left as is, and super.show is not called again.
        if (adView.getParent() != null) { // Ad is already in AdContainer
            if (adView.getVisibility() == View.GONE) { // Resume banner refresh
                adView.setVisibility(View.VISIBLE);
                resume();
            }
            return;
        }

        // Clearing the container leaves this banner as its only child.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adView.setVisibility(View.VISIBLE);
        resume();
        // super.show runs only on the first attachment, not on re-shows of an attached view.
        super.show(adContainer, name);
    }
}
