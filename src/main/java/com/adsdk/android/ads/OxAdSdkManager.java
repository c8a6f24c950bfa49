/*
 * Singleton that picks one SdkController provider, MaxSdkProvider for platform 0 or
 * AdMobSdkProvider for 1, and forwards calls to it. The platform number is kept in
 * MediationSwitchStore. Until initialize or switchMediationPlatform sets mAdManager, forwarding
 * methods do nothing and queries fall back to false, a new ConsentStore or the SdkDefaults
 * version. The debug flag, event callback and default platform are plain fields that other code
 * reads through the getters.
 */
package com.adsdk.android.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.api.SdkController;
import com.adsdk.android.ads.api.SdkDefaults;
import com.adsdk.android.ads.c.AdAnalytics;
import com.adsdk.android.ads.c.GameLevelTracker;
import com.adsdk.android.ads.c.SdkBootstrap;
import com.adsdk.android.ads.c.SdkInitializer;
import com.adsdk.android.ads.internal.DebugLog;
import com.adsdk.android.ads.internal.LtvTracker;
import com.adsdk.android.ads.internal.MediationSwitchStore;
import com.adsdk.android.ads.provider.AdMobSdkProvider;
import com.adsdk.android.ads.provider.MaxSdkProvider;
import com.amazon.device.ads.AdRegistration;

import consent.ConsentStore;

/**
 * SDK manager that wraps an implementation of SdkController.
 */
public class OxAdSdkManager implements SdkController {

    private static final String TAG = "AdSdkManager";
    /**
     * volatile lets other threads that pass the unlocked null check see a fully built instance.
     */
    private static volatile OxAdSdkManager instance;

    /**
     * Application context from initialize, so the singleton does not hold an Activity; null before
     * initialize.
     */
    private Context mContext;
    private int mDefaultMediationPlatform = 0;
    private boolean mDebugEnabled = false;
    private AdEventCallback mAdEventCallback;

    /**
     * Null until a platform is chosen; each forwarding method checks it first.
     */
    private SdkController mAdManager;

    private OxAdSdkManager() {
    }

    public static OxAdSdkManager getInstance() {
        if (instance == null) {
            synchronized (OxAdSdkManager.class) {
                // Second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new OxAdSdkManager();
                }
            }
        }
        return instance;
    }


    public Context getContext() {
        return mContext;
    }

    public boolean isDebugEnabled() {
        return mDebugEnabled;
    }

    public AdEventCallback getAdEventCallback() {
        return mAdEventCallback;
    }

    @Override
    public ConsentStore getSdkConfiguration() {
        if (mAdManager == null) {
            // A new object on each call, so changes made to it are not kept anywhere.
            return new ConsentStore();
        }
        return mAdManager.getSdkConfiguration();
    }

    @Override
    public boolean isSdkInitialed() {
        return mAdManager != null && mAdManager.isSdkInitialed();
    }

    @Override
    public void initialize(@NonNull Context context, @Nullable OnSdkInitializationListener listener) {

        mContext = context.getApplicationContext();

        // The platform comes from MediationSwitchStore, not mDefaultMediationPlatform. Only 0
        // and 1 are accepted; any other value throws after mContext is already set.
        int platform = getMediationPlatform(context);
        if (platform == 0) {
            mAdManager = MaxSdkProvider.getInstance();
        } else if (platform == 1) {
            mAdManager = AdMobSdkProvider.getInstance();
        } else {
            throw new IllegalArgumentException("Unknown Platform");
        }

        // If the chosen provider already reports initialized, the listener is told at once and the
        // startup calls below are skipped for this call.
        if (!isSdkInitialed()) {
            mAdManager.initialize(context, listener);
        } else {
            if (listener != null) {
                listener.onInitializationComplete();
            }
            return;
        }

        // These run after mAdManager.initialize returns and do not wait for the listener callback.
        SdkInitializer.init(context);
        GameLevelTracker.getInstance().start(context);
        SdkBootstrap.getInstance().start(context);
    }

    /**
     * @param mute To mute audio or not.
     */
    @Override
    public void setMute(Context context, boolean mute) {
        if (mAdManager != null) {
            mAdManager.setMute(context, mute);
        }
    }

    @Override
    public void setExtraParameter(Context context, String key, String value) {
        if (mAdManager != null) {
            mAdManager.setExtraParameter(context, key, value);
        }
    }

    @Override
    public void setUserId(Context context, String userId) {
        if (mAdManager != null) {
            mAdManager.setUserId(context, userId);
        }
    }

    @Override
    public String getSdkVersion() {
        // Before a provider exists the version comes from SdkDefaults, given this manager.
        return mAdManager != null ? mAdManager.getSdkVersion() : SdkDefaults.getSdkVersion(this);
    }

    @Override
    public void setGameLevel(Context context, int gameLevel) {
        if (mAdManager != null) {
            mAdManager.setGameLevel(context, gameLevel);
        }

        // The tracker gets the level even when no provider has been chosen.
        GameLevelTracker.getInstance().setLevel(gameLevel);
    }

    @Override
    public boolean shouldShowConsentDialog() {
        return mAdManager != null && mAdManager.shouldShowConsentDialog();
    }

    @Override
    public void setHasUserConsent(boolean hasUserConsent, Context context) {
        if (mAdManager != null) {
            mAdManager.setHasUserConsent(hasUserConsent, context);
        }
    }

    @Override
    public void showMediationDebugger(Activity activity) {
        if (mAdManager != null) {
            mAdManager.showMediationDebugger(activity);
        }
    }

    /**
     * @param debug True for debug, and false for product release.
     */
    @Override
    public void enableDebug(boolean debug) {
        // Stored and passed to DebugLog even before a provider exists; a provider chosen later is
        // not sent this flag here.
        mDebugEnabled = debug;

        DebugLog.setDebug(debug);

        if (mAdManager != null) {
            mAdManager.enableDebug(debug);
        }

        enableApsDebug(debug);
    }

    private void enableApsDebug(boolean debug) {
        // APS logging and APS test mode are both switched by the same flag.
        AdRegistration.enableLogging(debug);
        AdRegistration.enableTesting(debug);
    }

    /**
     * Default is 0.
     */
    public void setDefaultMediationPlatform(int mediationPlatform) {
        // Only stores the value. initialize and createAd read the platform from
        // MediationSwitchStore instead.
        mDefaultMediationPlatform = mediationPlatform;
    }

    /**
     * Example: stored platform 0 and a call with 1 selects AdMob and stores 1. If AdMob already
     * reports initialized, the listener is told; otherwise AdMob is initialized. Unlike
     * initialize, this sets no mContext and starts no SdkInitializer, GameLevelTracker or
     * SdkBootstrap.
     */
    public void switchMediationPlatform(Context context, int mediationPlatform, OnSdkInitializationListener listener) {
        if (mediationPlatform == 0) {
            mAdManager = MaxSdkProvider.getInstance();
        } else if (mediationPlatform == 1) {
            mAdManager = AdMobSdkProvider.getInstance();
        } else {
            throw new IllegalArgumentException("Unknown Platform");
        }

        // Read before anything is written, so the comparison is against the previously stored
        // platform.
        int platform = getMediationPlatform(context);
        // Same platform and already initialized means nothing runs and the listener is never
        // called.
        if (mediationPlatform != platform || !isSdkInitialed()) {
            if (mediationPlatform != platform) {
                MediationSwitchStore.setMediationType(context, mediationPlatform);
                if (isSdkInitialed()) {
                    listener.onInitializationComplete();
                    return;
                }
            }
            mAdManager.initialize(context, listener);
        }
    }

    /**
     * Returns current mediation platform.
     */
    public int getMediationPlatform(Context context) {
        // The stored value that initialize and switchMediationPlatform read;
        // switchMediationPlatform writes it.
        return MediationSwitchStore.getMediationType(context);
    }

    public int getDefaultMediationPlatform() {
        return mDefaultMediationPlatform;
    }


    public void setAdEventCallback(AdEventCallback callback) {
        // Replaces any earlier callback; passing null clears it.
        mAdEventCallback = callback;
    }

    public int getFrequencyOfEvent(int event) {
        // Delegates to AdAnalytics; nothing is counted or stored here.
        return AdAnalytics.getEventFrequency(event);
    }

    public double getLtAdValue() {
        // Delegates to LtvTracker; this manager keeps no value of its own.
        return LtvTracker.getLifetimeAdValue();
    }
}
