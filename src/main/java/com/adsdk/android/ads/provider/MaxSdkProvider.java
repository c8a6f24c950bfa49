/*
 * Runs the AppLovin MAX backend as a lazily built singleton. initialize stores the application
 * context and reapplies any earlier enableDebug value. Unless the SDK is already initialized, it
 * then queues the listener, sets the mediation provider to max and starts the SDK. The completion
 * callback sets the flag, copies the SDK's consent dialog state into the ConsentStore, and calls
 * and clears the queued listeners. Extra parameters, consent, mute and user id go straight to the
 * AppLovin SDK for the given context, while setGameLevel only updates the deep-user keyword flag.
 */
package com.adsdk.android.ads.provider;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OnSdkInitializationListener;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.api.SdkController;
import com.adsdk.android.ads.api.SdkDefaults;
import com.adsdk.android.ads.internal.ApsAdHelper;
import com.adsdk.android.ads.internal.KeywordsManager;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.ArrayList;

import consent.ConsentStatusProvider;
import consent.ConsentStore;

/**
 * The Max implementation of {@link SdkController}.
 */
public class MaxSdkProvider implements SdkController {
    /**
     * volatile with the double-checked lock in getInstance, so a partly built instance is never
     * visible.
     */
    private static volatile MaxSdkProvider instance;
    private final ConsentStore sdkConfiguration = new ConsentStore();
    /**
     * Listeners waiting for initialization; onMaxInitialized calls each one and then clears the
     * list.
     */
    private final ArrayList<OnSdkInitializationListener> initListeners = new ArrayList<>();
    /**
     * Application context saved by initialize; null until initialize has run.
     */
    private Context context;
    /**
     * The last enableDebug value; initialize applies it, as the SDK's settings need the context.
     */
    private boolean verboseLogging;
    private volatile boolean initialized;

    private MaxSdkProvider() {
    }

    public static MaxSdkProvider getInstance() {
        if (instance == null) {
            synchronized (MaxSdkProvider.class) {
                if (instance == null) {
                    instance = new MaxSdkProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public void enableDebug(boolean enable) {
        // Stored first, so a call made before initialize is still applied once a context exists.
        verboseLogging = enable;
        // Before initialize the context is null, and only the stored value changes.
        if (context != null) {
            AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(enable);
        }
    }

    @Override
    public ConsentStore getSdkConfiguration() {
        return sdkConfiguration;
    }

    @Override
    public void initialize(@NonNull Context context,
                           @Nullable OnSdkInitializationListener listener) {
        // Keeping the application context rather than the caller's context means the singleton
        // never holds on to an Activity.
        this.context = context.getApplicationContext();
        // Applies a debug setting made before initialize now that a context is available; this
        // runs even when already initialized.
        enableDebug(verboseLogging);
        // If already initialized, this listener is notified at once and nothing else runs.
        if (isSdkInitialed()) {
            if (null != listener) {
                listener.onInitializationComplete();
            }
            return;
        }
        String sdkVersion = getSdkVersion();
        Log.i("OxAdSdk", sdkVersion + " (MAX) is initializing...");
        // Reset so isSdkInitialed stays false until onMaxInitialized runs.
        initialized = false;
        if (null != listener) {
            initListeners.add(listener);
        }
        // Set before initializeSdk, so the SDK starts with max as its mediation provider.
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.initializeSdk(context, configuration -> onMaxInitialized("MAX", configuration));
        // Checks the argument rather than the stored application context, so only a call made with
        // an Activity reaches ApsAdHelper.init.
        if (context instanceof Activity) {
            registerActivityCallbacks((Activity) context);
        }
    }

    @Override
    public boolean isSdkInitialed() {
        return initialized;
    }

    @Override
    public void setExtraParameter(Context context, String key, String value) {
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(context).getSettings();
        // A null settings object ends the call without storing the parameter.
        if (null == settings) {
            return;
        }
        settings.setExtraParameter(key, value);
    }

    @Override
    public void setGameLevel(Context context, int level) {
        // Without an event callback there is no threshold to compare against, so the level is
        // ignored.
        AdEventCallback adEventCallback = OxAdSdkManager.getInstance().getAdEventCallback();
        if (null == adEventCallback) {
            return;
        }
        // A level equal to the threshold counts: with threshold 10, level 10 marks a deep user.
        // Nothing here sets the flag back to false.
        if (level >= adEventCallback.getDepthUserLevel()) {
            KeywordsManager.getInstance()
                    .setDeepUser(true);
        }
    }

    @Override
    public void setHasUserConsent(boolean hasUserConsent, Context context) {
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, context);
    }

    @Override
    public void setMute(Context context, boolean mute) {
        AppLovinSdk.getInstance(context).getSettings().setMuted(mute);
    }

    @Override
    public void setUserId(Context context, String userId) {
        AppLovinSdk.getInstance(context).setUserIdentifier(userId);
    }

    @Override
    public boolean shouldShowConsentDialog() {
        return getSdkConfiguration().getConsentDialogState() == ConsentStatusProvider.ConsentState.APPLIES;
    }

    @Override
    public void showMediationDebugger(Activity activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }

    private void onMaxInitialized(String sdkName, AppLovinSdkConfiguration configuration) { // For max
        // Set before the listeners run, so they see the SDK as ready.
        initialized = true;
        String sdkVersion = getSdkVersion();
        Log.i("OxAdSdk", sdkVersion + " (" + sdkName + ") initialization completed.");

        // Maps the SDK's dialog state onto the ConsentStore read by shouldShowConsentDialog; any
        // state other than APPLIES or DOES_NOT_APPLY becomes UNKNOWN.
        AppLovinSdkConfiguration.ConsentDialogState consentDialogState = configuration.getConsentDialogState();
        if (consentDialogState == AppLovinSdkConfiguration.ConsentDialogState.APPLIES) {
            sdkConfiguration.setState(ConsentStatusProvider.ConsentState.APPLIES);
        } else if (consentDialogState == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY) {
            sdkConfiguration.setState(ConsentStatusProvider.ConsentState.DOES_NOT_APPLY);
        } else {
            sdkConfiguration.setState(ConsentStatusProvider.ConsentState.UNKNOWN);
        }
        for (OnSdkInitializationListener initListener : initListeners) {
            initListener.onInitializationComplete();
        }
        initListeners.clear();
    }

    private void registerActivityCallbacks(Activity activity) {
        ApsAdHelper.init(activity);
    }

    @Override
    public String getSdkVersion() {
        // Same fixed string as the AdMob provider, from SdkDefaults.
        return SdkDefaults.getSdkVersion(this);
    }
}
