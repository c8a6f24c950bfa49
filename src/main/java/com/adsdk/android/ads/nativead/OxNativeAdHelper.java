/*
 * Base helper for native ads. It records load and show state, passes internal mediation callbacks
 * on to an optional public listener, and reports each stage to analytics under the "native" type.
 * Subclasses call loadAdInternal to stamp the request time and status. The mediation layer then
 * reports back through mInternalAdListener, which updates status, network and creative id before
 * it notifies the listener and analytics. showAd reuses the network and creative id captured at
 * load. After destroyAd, callbacks still update status and analytics but notify no listener.
 */
package com.adsdk.android.ads.nativead;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.base.AdLifecycle;
import com.adsdk.android.ads.base.BaseAdHelper;
import com.adsdk.android.ads.util.AdAnalytics;
import com.adsdk.android.ads.util.Logger2;

public abstract class OxNativeAdHelper extends BaseAdHelper implements AdLifecycle {

    private static final String TAG = "OxNativeAd";

    /**
     * May be null, both before setAdListener and after destroyAd, so every callback checks it
     * before forwarding.
     */
    private NativeAdListener mAdListener;

    protected ViewBinder mViewBinder;

    /**
     * Shared by subclasses as the sink for mediation events; the fields it writes are the state
     * that later show tracking reads.
     */
    protected InternalAdListener mInternalAdListener = new InternalAdListener() {
        @Override
        public void onAdLoaded(@NonNull final String mediationId, @Nullable final String errorMessage, final long time, @Nullable final String adId, @Nullable final String mNetworkName, @Nullable final String platformType, final int level, final long refreshInterval, @Nullable final String mCreativeId, final double revenue) {
            Logger2.log(TAG, "Ad loaded for " + mediationId);
            // The parameters shadow the inherited fields, so the outer instance is named
            // explicitly; showAd later sends these values to analytics.
            OxNativeAdHelper.this.mNetworkName = mNetworkName;
            OxNativeAdHelper.this.mCreativeId = mCreativeId;
            mAdStatus = "Ad load success";
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
            // Load tracking passes mediationId where the other callbacks pass mAdUnitId.
            AdAnalytics.trackAdLoaded("native", mediationId, errorMessage, time, adId, mNetworkName, platformType, level, refreshInterval, mCreativeId, revenue);
        }

        @Override
        public void onAdLoadFailed(@NonNull final String mediationId, final String errorMessage, @Nullable final String platformType, final long time) {
            Logger2.log(TAG, "Ad failed to load for " + mediationId + ", error info: " + errorMessage);
            mAdStatus = "Ad load failed";
            if (mAdListener != null) {
                mAdListener.onAdLoadFailed(mediationId, errorMessage);
            }
            AdAnalytics.trackAdLoadFailed("native", mAdUnitId, platformType, errorMessage, time);
        }

        @Override
        public void onAdDisplayed(@NonNull final String mediationId, @Nullable final String errorMessage, @Nullable final String adId, @Nullable final String mNetworkName, @Nullable final String platformType, final int level, final long refreshInterval, @Nullable final String mCreativeId, final double revenue) {
            Logger2.log(TAG, "Ad displayed for " + mediationId);
            mAdStatus = "Ad has already shown";
            // Display time is kept alongside mRequestTimestamp from loadAdInternal.
            mShowingTimestamp = System.currentTimeMillis();
            if (mAdListener != null) {
                mAdListener.onAdDisplayed();
            }
            AdAnalytics.trackAdDisplayed("native", mAdUnitId, errorMessage, adId, mNetworkName, platformType, level, refreshInterval, mCreativeId, revenue);
        }

        @Override
        public void onAdClicked(@NonNull final String mediationId, @Nullable final String errorMessage, @Nullable final String adId, @Nullable final String mNetworkName, @Nullable final String platformType, final int level, @Nullable final String mCreativeId, final double revenue) {
            Logger2.log(TAG, "Ad clicked for " + mediationId);
            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }
            AdAnalytics.trackAdClicked("native", mAdUnitId, errorMessage, adId, mNetworkName, platformType, level, mCreativeId, revenue);
        }

        @Override
        public void onAdClosed(@NonNull final String mediationId, @Nullable final String errorMessage, @Nullable final String adId, @Nullable final String mNetworkName, @Nullable final String platformType, final int level, final long duration, @Nullable final String mCreativeId, final double revenue, final long timestamp) {
            if (mAdListener != null) {
                mAdListener.onAdClosed();
            }
            AdAnalytics.trackAdClosed("native", mAdUnitId, errorMessage, adId, mNetworkName, platformType, level, duration, mCreativeId, revenue, timestamp);
        }

        @Override
        public void onAdOpened() {
            // The interface's default behaviour runs before the public listener is notified.
            InternalAdListener.super.onAdOpened();
            if (mAdListener != null) {
                mAdListener.onAdOpened();
            }
        }
    };

    protected OxNativeAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    @CallSuper
    protected void clientInvokingShowAd(@Nullable String adAdvUrl, @Nullable String error) {
        // Only this exact error text gets the limitation detail added, and it is added before both
        // the analytics call and the superclass see the error.
        if ("Ad Not Ready".equals(error)) {
            error = appendLimitation(error);
        }
        AdAnalytics.trackShowRequest("native", mAdUnitId, adAdvUrl, error);
        super.clientInvokingShowAd(adAdvUrl, error);
    }

    @Override
    @CallSuper
    protected void loadAdInternal(String jsonStr) {
        Logger2.log(TAG, "Loading ad for " + mAdUnitId);
        this.mAdStatus = "Ad is loading";
        // Reset on each load request, so it always reflects the most recent request.
        mRequestTimestamp = System.currentTimeMillis();
        AdAnalytics.trackAdRequest("native", mAdUnitId, jsonStr);
    }

    @CallSuper
    public void showAd(final ViewGroup vGroup, final String showPlacement) {
        Logger2.log(TAG, "show ad for " + mAdUnitId);
        // Kept on the instance so it stays available after this call returns.
        this.mShowPlacement = showPlacement;
        AdAnalytics.trackAdShow("native", mAdUnitId, showPlacement, mNetworkName, mCreativeId);
    }

    public void setAdListener(NativeAdListener adListener) {
        this.mAdListener = adListener;
    }

    public void setViewBinder(ViewBinder viewBinder) {
        this.mViewBinder = viewBinder;
    }

    @CallSuper
    @Override
    public void destroyAd() {
        Logger2.log(TAG, "destroy ad for " + mAdUnitId);
        // Detaches the public listener; the internal listener stays attached and keeps updating
        // status and analytics.
        this.mAdListener = null;
        mAdStatus = "Ad is idle";
    }

    @Override
    public void onClientShowingLimitation(@NonNull String error) {
        // Delegates with no placement, so the show request is tracked with a null placement.
        onClientShowingLimitation(null, error);
    }

    @Override
    public void onClientShowingLimitation(@Nullable String showPlacement, @NonNull String error) {
        // The limitation detail is only appended while the ad is not ready; a ready ad keeps the
        // caller's error text unchanged.
        if (!isReady()) {
            error = appendLimitation(error);
        }
        AdAnalytics.trackShowRequest("native", mAdUnitId, showPlacement, error);
    }

    public static OxNativeAdHelper createAd(Activity activity, String adUnitId) {
        // The platform value is read from the SDK singleton on every call, so each new helper
        // follows the current setting.
        int platform = OxAdSdkManager.getInstance().getMediationPlatform(activity);
        // Only the value 0 selects the zero-platform helper; every other value, including
        // negatives, falls through to the other-platform helper.
        if (platform == 0) {
            return new ZeroPlatformNativeAdHelper(activity, adUnitId);
        } else {
            return new OtherPlatformNativeAdHelper(activity, adUnitId);
        }
    }
}
