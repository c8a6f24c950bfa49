/*
 * Base class for open ads. It chooses a concrete helper by mediation platform, puts load and show
 * requests through restriction checks and tracking, and turns AdStatusCallback events into
 * OpenAdsListener calls plus AdTracker events. Each load stamps mTag, and every later tracking
 * call for that load carries it. showAd opens a helper activity and starts a 10-second watchdog. A
 * display, display-failed or closed callback finishes the helper activity and cancels the
 * watchdog; if none of them arrives in time, the watchdog force-closes. The callback object and
 * the public methods share status strings, timestamps and the reload flags.
 */
package com.adsdk.android.ads.openads;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.internal.ActivityFinisher;
import com.adsdk.internal.AdLog;
import com.adsdk.internal.AdRestrictionManager;
import com.adsdk.internal.AdStatusCallback;
import com.adsdk.internal.AdTracker;
import com.adsdk.internal.BaseAdHelper;
import com.adsdk.internal.OpenAdsContract;
import com.adsdk.android.ads.FullScreenAdHelperActivity;
import com.adsdk.android.ads.OxAdSdkManager;
import com.safedk.android.utils.Logger;

public abstract class OxOpenAdsHelper extends BaseAdHelper implements OpenAdsContract {

    private static final String TAG = "OxOpenAdsHelper";
    /**
     * Returned by isReload and set by setReloadAfterFailed; it starts as true.
     */
    protected boolean mReload = true;
    /**
     * While either flag is true, the matching failure callback is neither tracked nor passed to
     * the listener. loadAd resets both flags to false.
     */
    protected boolean mIsReloadingInLoadFailed = false;
    protected boolean mIsReloadingInDisplayFailed = false;
    private OpenAdsListener mAdListener;
    protected AdStatusCallback mInternalAdListener;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the helper, so the
     * watchdog runs on that thread; Android throws here if that thread has no Looper.
     */
    protected Handler mAdDisplayCallbackCheckHandler = new Handler();

    public OxOpenAdsHelper(Activity activity, String id) {
        super(activity, id);
        mInternalAdListener = new AdStatusCallback() {
            @Override
            public void onLoaded(String adUnitId, String adNetwork, long requestTime, String reportJson, String networkName,
                             String networkPlacementId, int precision, long crt, String creativeId,
                             double revenue) {
                AdLog.d(TAG, "Ad loaded for " + adUnitId);
                mNetworkName = networkName;
                mCreativeId = creativeId;
                mAdStatus = "Ad load success";
                mErrorCode = "";
                // Load success is tracked only when a listener is set; the status fields above are
                // updated either way.
                if (mAdListener != null) {
                    AdTracker.trackLoadSuccess("opneAds", getPlacementName(), adNetwork, requestTime, reportJson, networkName, networkPlacementId, precision, crt, creativeId, revenue, mTag);
                    mAdListener.onAdLoaded();
                }
            }

            @Override
            public void onLoadFailed(String adUnitId, String errorCode, String errorInfo, String adNetwork,
                             long requestTime) {
                AdLog.d(TAG, "Ad failed to load for " + adUnitId + ", error info: " + errorInfo);
                mAdStatus = "Ad load failed";
                mErrorCode = errorCode;
                if (mAdListener != null && !mIsReloadingInLoadFailed) {
                    AdTracker.trackLoadFailed("opneAds", getPlacementName(), adNetwork, errorInfo, requestTime, mTag);
                    // Reports the whole mAdUnitIds collection as a string, not the single adUnitId
                    // passed to this callback.
                    mAdListener.onAdLoadFailed(mAdUnitIds.toString(), errorInfo);
                }
            }

            @Override
            public void onDisplayed(String adUnitId, String adNetwork, String networkName,
                                 String networkPlacementId, String revenuePrecision, int crt, long requestTime,
                                 String creativeID, double revenue) {
                AdLog.d(TAG, "Ad displayed for " + adUnitId);
                // Set before the timer is cancelled; the watchdog reads this flag to decide
                // whether the ad ever showed.
                mDisplayCalled = true;
                finishHelperActivityAndCancelTimer();
                mAdStatus = "Ad has already shown";
                mShowingTimestamp = System.currentTimeMillis();
                if (mAdListener != null) {
                    AdTracker.trackDisplayed("opneAds", getPlacementName(), adNetwork, networkName, networkPlacementId, revenuePrecision, crt, requestTime, creativeID, revenue, mTag);
                    mAdListener.onAdDisplayed();
                }
            }

            @Override
            public void onDisplayFailed(String adUnitId, String errorInfo, String adNetwork, String networkName,
                                  String networkPlacementId, String revenuePrecision, int crt, String creativeID,
                                  long requestTime) {
                AdLog.d(TAG, "Ad display failed for " + adUnitId + ", error info: " + errorInfo);
                // Closes the helper activity and stops the watchdog even while a reload is in
                // progress; only the reporting is skipped in that case.
                finishHelperActivityAndCancelTimer();
                if (mAdListener != null && !mIsReloadingInDisplayFailed) {
                    AdTracker.trackDisplayFailed("opneAds", getPlacementName(), adNetwork, networkName, networkPlacementId, revenuePrecision, crt, creativeID, errorInfo, requestTime, mTag);
                    mAdListener.onAdDisplayFailed(mAdUnitIds.toString(), errorInfo);
                }
            }

            @Override
            public void onClicked(String adUnitId, String adNetwork, String networkName,
                                 String networkPlacementId, String revenuePrecision, int crt, String creativeID,
                                 double revenue) {
                AdLog.d(TAG, "Ad clicked for " + adUnitId);
                if (mAdListener != null) {
                    AdTracker.trackClicked("opneAds", getPlacementName(), adNetwork, networkName, networkPlacementId, revenuePrecision, crt, creativeID, revenue, mTag);
                    mAdListener.onAdClicked();
                }
            }

            @Override
            public void onClosed(String adUnitId, String adNetwork, String networkName,
                                String networkPlacementId, String revenuePrecision, int crt, long requestTime,
                                String creativeID, double revenue, long showingTimestamp) {
                AdLog.d(TAG, "Ad closed for " + adUnitId);
                // Cleans up the same way as the display paths, in case the close arrives without
                // an earlier display callback.
                finishHelperActivityAndCancelTimer();
                mAdStatus = "Ad is close";
                if (mAdListener != null) {
                    AdTracker.trackClosed("opneAds", getPlacementName(), adNetwork, networkName, networkPlacementId, revenuePrecision, crt, requestTime, creativeID, revenue, showingTimestamp, mTag);
                    mAdListener.onAdClosed();
                }
            }
        };
    }

    public static OxOpenAdsHelper createAd(Activity activity, String id) {
        // 根据聚合平台配置创建对应的广告展示实例
        boolean isDefaultAds = OxAdSdkManager.getInstance().getMediationPlatform(activity) == 0;
        if (isDefaultAds) {
            return new DefaultOpenAdsHelper(activity, id);
        } else {
            return new MediationOpenAdsHelper(activity, id);
        }
    }

    /**
     * Called when loadAd is blocked; it reports the restriction as a load failure, but only when a
     * listener is set.
     */
    public void callLoadRestrict() {
        if (mAdListener != null) {
            AdTracker.trackLoadFailed("opneAds", getPlacementName(), placement, "Ad Load Restrict",
                    getDuration(mRequestTimestamp), mTag);
            mAdListener.onAdLoadFailed(adUnitId, "Ad Load Restrict");
        }
    }

    public void callShowRestrict() {
        // The show invocation is tracked even when no listener is set.
        AdTracker.trackShowInvoke("opneAds", getPlacementName(), placement, "Ad Show Restrict",
                getDuration(mLastShowFailedTimestamp), isReady(),  mTag, mErrorCode);
        if (mAdListener != null) {
            AdTracker.trackLoadFailed("opneAds", getPlacementName(), placement, "Ad Show Restrict",
                    getDuration(mRequestTimestamp), mTag);
            mAdListener.onAdDisplayFailed(adUnitId, "Ad Show Restrict");
        }
    }

    @CallSuper
    @Override
    public void clientInvokingShowAd(@Nullable String placement, @Nullable String failedReason) {
        // Only the exact reason "Ad Not Ready" gets the limitation appended. A null reason fails
        // the equals check and passes through unchanged.
        if ("Ad Not Ready".equals(failedReason)) {
            failedReason = appendLimitation(failedReason);
        }
        AdTracker.trackShowInvoke("opneAds", getPlacementName(), placement, failedReason,
                getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
        super.clientInvokingShowAd(placement, failedReason);
    }

    @CallSuper
    @Override
    public void destroyAd() {
        // Clearing the listener keeps later callbacks from reaching the client. Cancelling the
        // timer keeps the watchdog from closing an activity after destroy.
        super.destroyAd();
        AdLog.d(TAG, "destroy ad for " + adUnitId);
        mAdListener = null;
        mAdStatus = "Ad is idle";
        cancelCheckTimer();
    }

    @Override
    public boolean isReload() {
        return mReload;
    }

    public void loadAd() {
        loadAd(null);
    }

    @CallSuper
    @Override
    public void loadAdInternal(String placement) {
        AdLog.d(TAG, "Loading ad for " + adUnitId);
        mLoadPlacement = placement;
        mAdStatus = "Ad is loading";
        mRequestTimestamp = System.currentTimeMillis();
        // A fresh tag for each load request. It comes from a second clock read, so it can differ
        // by a millisecond from mRequestTimestamp.
        mTag = System.currentTimeMillis();
        AdTracker.trackLoadRequest("opneAds", getPlacementName(), placement, mTag);
    }

    public void onClientShowingLimitation(@NonNull String failedReason) {
        onClientShowingLimitation(null, failedReason);
    }

    public void setAdListener(OpenAdsListener listener) {
        mAdListener = listener;
    }

    public void setReloadAfterFailed(boolean checked) {
        mReload = checked;
    }

    @CallSuper
    public void showAd(String placement) {
        AdLog.d(TAG, "show ad for " + adUnitId);
        // The helper activity is started before the watchdog is set up, so the 10-second window
        // covers the whole time it is open.
        startHelperActivity();
        checkAdDisplayCallback();
        this.mShowPlacement = placement;
        AdTracker.trackShowAd("opneAds", getPlacementName(), placement, mNetworkName, mCreativeId, mTag, adUnitId);
    }

    /**
     * No-argument show that each concrete helper provides.
     */
    public abstract void showAd();

    public void startHelperActivity() {
        startHelperActivity(mActivity, TAG);
    }

    public void finishHelperActivity() {
        finishHelperActivity(mActivity, TAG);
    }

    private void finishHelperActivityAndCancelTimer() {
        finishHelperActivity();
        cancelCheckTimer();
    }

    @Override
    public void loadAd(String placement) {
        // The restriction check comes before the flags are reset, so a blocked call leaves the
        // previous load's flags and mDisplayCalled as they were.
        if (AdRestrictionManager.getInstance().isLoadRestricted("opneAds")) {
            AdLog.d(TAG, "Load ad Restrict " + adUnitId);
            callLoadRestrict();
            return;
        }
        // Starting a new load cycle clears both reload flags, so failures are reported again, and
        // clears mDisplayCalled for the next watchdog.
        mIsReloadingInLoadFailed = false;
        mIsReloadingInDisplayFailed = false;
        mDisplayCalled = false;
        super.loadAd(placement);
    }

    public void onClientShowingLimitation(@Nullable String placement, @NonNull String failedReason) {
        // Unlike clientInvokingShowAd, this appends the limitation whenever the ad is not ready,
        // whatever the reason says.
        if (!isReady()) {
            failedReason = appendLimitation(failedReason);
        }
        AdTracker.trackShowInvoke("opneAds", getPlacementName(), placement, failedReason,
                getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
    }

    private void cancelCheckTimer() {
        // Passing null removes every pending callback and message on this handler, not only the
        // watchdog.
        mAdDisplayCallbackCheckHandler.removeCallbacksAndMessages(null);
        AdLog.d(TAG, "cancel ads display check timer.");
    }

    /**
     * 10 × 1000 = 10,000 ms between showAd and the forced close.
     */
    private static final long CHECK_AD_DISPLAY_CALLBACK_TIME = 10 * 1000L;

    private void checkAdDisplayCallback() {
        // Cancels first, so repeated showAd calls leave one pending watchdog whose 10 seconds
        // restart from the latest call.
        cancelCheckTimer();
        AdLog.d(TAG, "Check if ads are black or white after " + CHECK_AD_DISPLAY_CALLBACK_TIME + " ms");
        mAdDisplayCallbackCheckHandler.postDelayed(() -> {
            AdLog.d(TAG, "mDisplayCalled: " + mDisplayCalled);
            // Acts only if no display callback arrived and an activity is held. It starts
            // FullScreenAdHelperActivity with CLEAR_TOP, which finishes any activities stacked
            // above an existing instance, and passes is_finish=true. It then tells the listener
            // the display failed, without tracking it, and finishes mActivity.
            if (!mDisplayCalled && mActivity != null) {
                Intent intent = new Intent(mActivity, FullScreenAdHelperActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("is_finish", true);
                startActivityWithSafeDkLog(mActivity, intent);
                AdLog.d(TAG, "Ad display failed for " + adUnitId + ", error info: Ads black screen or white screen, forced to close.");
                if (mAdListener != null) {
                    mAdListener.onAdDisplayFailed(mAdUnitIds.toString(), "Ads black screen or white screen, forced to close.");
                }
                ActivityFinisher.finish(mActivity);
            }
        }, CHECK_AD_DISPLAY_CALLBACK_TIME);
    }

    // Logs the call for SafeDK, then starts the activity unless the intent is null
    public static void startActivityWithSafeDkLog(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // The log line is written even when the intent is null; only the start is skipped.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
