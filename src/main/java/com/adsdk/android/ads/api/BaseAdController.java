package com.adsdk.android.ads.api;

import android.app.Activity;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.internal.KeywordsManager;

import java.util.HashMap;

/**
 * Shared state and load flow for ad formats. Subclasses do the actual loading and showing. The
 * members that the formats' SDK callback classes read from their own packages are public.
 */
public abstract class BaseAdController {
    protected boolean mDisplayCalled;
    protected String mCreativeId;
    protected String mNetworkName;
    public long mShowingTimestamp;
    public long mRequestTimestamp;
    protected String mLoadPlacement;
    public String mShowPlacement;
    protected Activity mActivity;
    public String mAdUnitId;
    /**
     * Status text that appendLimitation adds to show-failure messages.
     */
    protected String mAdStatus = "Ad is idle";
    /**
     * Wall-clock ms of the last failed show; 0 means none since the last reset.
     */
    protected long mLastShowFailedTimestamp = 0;
    protected final HashMap<String, String> mMaxExtraParameterMap = new HashMap<>(2);

    public BaseAdController(Activity activity, String adUnitIdOrAdTag) {
        mActivity = activity;
        mAdUnitId = adUnitIdOrAdTag;
    }

    public abstract void destroyAd();

    public abstract boolean isReady();

    public abstract void onClientShowingLimitation(@NonNull String limitation);

    public abstract void onClientShowingLimitation(@Nullable String placement, @NonNull String limitation);

    protected abstract void loadAdInternal(String placement);

    public void loadAd() {
        loadAd(null);
    }

    /**
     * Keywords are refreshed before every load. If the SDK is not initialized yet, initialization
     * starts and the load runs from its completion callback.
     */
    public void loadAd(String placement) {
        KeywordsManager.getInstance().updateKeywords();
        if (OxAdSdkManager.getInstance().isSdkInitialed()) {
            loadAdInternal(placement);
        } else {
            OxAdSdkManager.getInstance().initialize(mActivity, () -> loadAdAfterInit(placement));
        }
    }

    private void loadAdAfterInit(String placement) {
        loadAdInternal(placement);
    }


    public void setExtraParametersForMax(@NonNull String key,
                                         @Nullable String value) {
        // Do nothing.
    }

    /**
     * Returns null for a null msg. Otherwise it appends the status and, after an earlier failure,
     * the gap in ms: failures at 1000 and 4000 give "Failed interval: 3000". Each call stores now
     * as the last failure.
     */
    protected String appendLimitation(String msg) {
        if (null == msg) {
            return null;
        }
        String text = msg + ", Reason: " + mAdStatus;
        long currMs = System.currentTimeMillis();
        if (mLastShowFailedTimestamp != 0) {
            text += ", Failed interval: " + (currMs - mLastShowFailedTimestamp);
        }
        mLastShowFailedTimestamp = currMs;
        return text;
    }

    /**
     * A null error resets the failure timestamp, so the next failure message has no interval.
     * Overrides must call super.
     */
    @CallSuper
    protected void clientInvokingShowAd(@Nullable String placement, @Nullable final String error) {
        if (null == error) {
            mLastShowFailedTimestamp = 0;
        }
    }

    /**
     * Elapsed wall-clock ms since startTime.
     */
    public long getDuration(long startTime) {
        return System.currentTimeMillis() - startTime;
    }
}
