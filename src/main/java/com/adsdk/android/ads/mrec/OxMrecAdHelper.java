/*
 * Base for the MREC ad classes. A static factory picks the MAX or the Google implementation, and
 * the shared state lives in fields inherited from BaseAdController. Subclasses report network
 * events through mInternalAdListener, which updates mNetworkName, mCreativeId and mAdStatus,
 * forwards to the optional client MrecAdListener and logs analytics through AdEvents. Subclasses
 * call the base loadAdInternal first to set mRequestTimestamp and the loading status. They call
 * the base showAd to record the placement and the base destroyAd to clear the client listener.
 */
package com.adsdk.android.ads.mrec;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.api.AdEventDefaults;
import com.adsdk.android.ads.api.AdViewer;
import com.adsdk.android.ads.api.BaseAdController;
import com.adsdk.android.ads.internal.DebugLog;

import ads.analytics.AdEvents;

public abstract class OxMrecAdHelper extends BaseAdController implements AdViewer {

    private static final String TAG = "OxMrecAd";
    /**
     * Client callback target. It may be null, is set by setAdListener and is cleared by destroyAd,
     * so each direct forward to it checks for null.
     */
    private MrecAdListener mAdListener;
    /**
     * Single adapter between network callbacks and the client. Expand, collapse and open only
     * forward, while load, display, click and failure also update status fields and emit
     * analytics.
     */
    protected AdStateListener mInternalAdListener = new AdStateListener() {

        @Override
        public void onAdExpanded() {
            if (mAdListener != null) {
                mAdListener.onAdExpanded();
            }
        }

        @Override
        public void onAdCollapsed() {
            if (mAdListener != null) {
                mAdListener.onAdCollapsed();
            }
        }

        @Override
        public void reportAdOpened() {
            if (mAdListener != null) {
                mAdListener.onAdOpened();
            }
        }

        // Load success, the event that carries the request duration. It keeps network and
        // creative so a later showAd can log them.
        @Override
        public void reportAdLoaded(@NonNull String adUnitId, @Nullable String showPlacement, long duration,
                               @Nullable String adSize, @Nullable String networkName,
                               @Nullable String waterfallName, int networkResponsesCount, long latency,
                               @Nullable String creativeId, double revenueValue) {
            DebugLog.log(TAG, "Ad loaded for " + adUnitId);
            mNetworkName = networkName;
            mCreativeId = creativeId;
            mAdStatus = "Ad load success";
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
            AdEvents.reportAdLoaded("mrec", adUnitId, showPlacement, duration, adSize, networkName, waterfallName,
                    networkResponsesCount, latency, creativeId, revenueValue);
        }

        // Display: it carries latency but no duration.
        @Override
        public void reportAdDisplayed(@NonNull String adUnitId, @Nullable String showPlacement,
                               @Nullable String adSize, @Nullable String networkName,
                               @Nullable String waterfallName, int networkResponsesCount, long latency,
                               @Nullable String creativeId, double revenueValue) {
            DebugLog.log(TAG, "Ad displayed for " + adUnitId);
            mAdStatus = "Ad has already shown";
            if (mAdListener != null) {
                mAdListener.onAdDisplayed();
            }
            // Display, click and failure analytics use the field mAdUnitId rather than the
            // adUnitId argument; load analytics use the argument.
            AdEvents.reportAdImpression("mrec", mAdUnitId, showPlacement, adSize, networkName, waterfallName,
                    networkResponsesCount, latency, creativeId, revenueValue);
        }

        // Click: it has no latency and no duration, and it leaves mAdStatus unchanged.
        @Override
        public void reportAdClicked(@NonNull String adUnitId, @Nullable String showPlacement,
                                @Nullable String adSize, @Nullable String networkName,
                                @Nullable String waterfallName, int networkResponsesCount,
                                @Nullable String creativeId, double revenueValue) {
            DebugLog.log(TAG, "Ad clicked for " + adUnitId);
            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }
            AdEvents.reportAdClick("mrec", mAdUnitId, showPlacement, adSize, networkName,
                    waterfallName, networkResponsesCount, creativeId, revenueValue);
        }

        // Load failure. The client gets the unit id and the error message.
        @Override
        public void reportAdLoadFailed(@NonNull String adUnitId, String adError,
                                @Nullable String placement, long duration) {
            DebugLog.log(TAG, "Ad failed to load for " + adUnitId + ", error info: " + adError);
            mAdStatus = "Ad load failed";
            if (mAdListener != null) {
                mAdListener.onAdLoadFailed(adUnitId, adError);
            }
            AdEvents.reportAdFailed("mrec", mAdUnitId, placement, adError, duration);
        }

        // Hidden event; MREC adds nothing and delegates to the interface default.
        @Override
        public void reportAdHidden(String adUnitId, String showPlacement, String adSize, String networkName,
                                String waterfallName, int networkResponsesCount, long latency,
                                String creativeId, double revenueValue, long showingTime) {
            AdEventDefaults.reportAdHidden(this, adUnitId, showPlacement, adSize, networkName,
                    waterfallName, networkResponsesCount, latency, creativeId, revenueValue, showingTime);
        }

        // Display failure, carrying an error with waterfall data; it delegates to the interface default.
        @Override
        public void reportAdDisplayFailed(String adUnitId, String adError, String showPlacement, String adSize,
                                String networkName, String waterfallName, int networkResponsesCount,
                                String creativeId, long duration) {
            AdEventDefaults.reportAdDisplayFailed(this, adUnitId, adError, showPlacement, adSize,
                    networkName, waterfallName, networkResponsesCount, creativeId, duration);
        }
    };

    /**
     * A platform value of 0 selects MaxMrecAd, and any other value selects GoogleMrecAd.
     */
    public static OxMrecAdHelper createAd(Activity activity, String adUnitId) {
        if (OxAdSdkManager.getInstance().getMediationPlatform(activity) == 0) {
            return new MaxMrecAd(activity, adUnitId);
        }
        return new GoogleMrecAd(activity, adUnitId);
    }

    protected OxMrecAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setAdListener(MrecAdListener listener) {
        mAdListener = listener;
    }

    @CallSuper
    public void showAd(ViewGroup adContainer, String showPlacement) {
        DebugLog.log(TAG, "show ad for " + mAdUnitId);
        // Stores the placement so later display, click and revenue events from the subclass carry
        // it.
        mShowPlacement = showPlacement;
        AdEvents.reportAdShowing("mrec", mAdUnitId, mShowPlacement);
    }

    @Override
    @CallSuper
    protected void clientInvokingShowAd(@Nullable String placement, @Nullable String error) {
        // Only the exact "Ad Not Ready" error is passed through appendLimitation; other errors and
        // a null error go through unchanged.
        if ("Ad Not Ready".equals(error)) {
            error = appendLimitation(error);
        }
        // Analytics are logged before the base class handles the show call.
        AdEvents.reportAdShow("mrec", mAdUnitId, placement, error);
        super.clientInvokingShowAd(placement, error);
    }

    /**
     * The single-argument form reports with a null placement.
     */
    @Override
    public void onClientShowingLimitation(@NonNull String limitation) {
        onClientShowingLimitation(null, limitation);
    }

    @Override
    public void onClientShowingLimitation(@Nullable String placement, @NonNull String limitation) {
        // The limitation goes through appendLimitation only while no ad is loaded; for a ready ad
        // it is reported as given.
        if (!isReady()) {
            limitation = appendLimitation(limitation);
        }
        AdEvents.reportAdShow("mrec", mAdUnitId, placement, limitation);
    }

    @CallSuper
    @Override
    public void destroyAd() {
        DebugLog.log(TAG, "destroy ad for " + mAdUnitId);
        // Dropping the client listener stops late network callbacks from reaching the client,
        // though they still reach AdEvents. Both subclasses release their view before calling
        // this.
        mAdListener = null;
        mAdStatus = "Ad is idle";
    }

    @CallSuper
    @Override
    protected void loadAdInternal(String placement) {
        DebugLog.log(TAG, "Loading ad for " + mAdUnitId);
        mAdStatus = "Ad is loading";
        // Read by getDuration in the load callbacks; starting a load while another is pending
        // overwrites it.
        mRequestTimestamp = System.currentTimeMillis();
        AdEvents.reportAdRequest("mrec", mAdUnitId, placement);
    }

    public abstract void startAutoRefresh();

    public abstract void stopAutoRefresh();
}
