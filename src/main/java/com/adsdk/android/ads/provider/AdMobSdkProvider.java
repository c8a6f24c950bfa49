/*
 * Runs the AdMob backend as a lazily built singleton. initialize queues the caller's listener,
 * then either finishes at once or starts MobileAds initialization. It finishes at once when
 * MobileAds already reports its own entry as READY. Otherwise the MobileAds callback sets the
 * initialized flag, logs each adapter's status if debug is on, and calls and clears the queued
 * listeners. Nothing in this class writes the ConsentStore it reads consent from. Mute, consent,
 * the mediation debugger and the SdkDefaults-backed setters have no effect here.
 */
package com.adsdk.android.ads.provider;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OnSdkInitializationListener;
import com.adsdk.android.ads.api.SdkController;
import com.adsdk.android.ads.api.SdkDefaults;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.ArrayList;
import java.util.Map;

import consent.ConsentStatusProvider;
import consent.ConsentStore;

/**
 * The AdMob implementation of {@link SdkController}.
 */
public class AdMobSdkProvider implements SdkController {
    /**
     * volatile together with the double-checked lock in getInstance, so another thread never sees
     * a partly built instance.
     */
    private static volatile AdMobSdkProvider instance;
    private final ConsentStore sdkConfiguration = new ConsentStore();
    /**
     * Listeners waiting for initialization; both completion paths call each one in turn and then
     * clear the list, so a listener is notified once.
     */
    private final ArrayList<OnSdkInitializationListener> initListeners = new ArrayList<>();
    /**
     * Read only when the MobileAds callback runs, so it must be set before initialization
     * completes to produce the adapter log.
     */
    private boolean debugEnabled = false;
    /**
     * volatile so isSdkInitialed on any thread sees the value written by the completion callback.
     */
    private volatile boolean initialized;

    private AdMobSdkProvider() {
    }

    public static AdMobSdkProvider getInstance() {
        // The first check skips locking once the instance exists; the second, under the class
        // lock, stops two racing callers from each creating one.
        if (instance == null) {
            synchronized (AdMobSdkProvider.class) {
                if (instance == null) {
                    instance = new AdMobSdkProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public void enableDebug(boolean enable) {
        debugEnabled = enable;
    }

    @Override
    public ConsentStore getSdkConfiguration() {
        return sdkConfiguration;
    }

    @Override
    public void initialize(@NonNull Context context,
                           @Nullable OnSdkInitializationListener listener) {
        // When already initialized and given a listener, only that listener is notified; no log
        // line or new initialization follows.
        if (isSdkInitialed() && null != listener) {
            listener.onInitializationComplete();
            return;
        }
        String sdkVersion = getSdkVersion();
        Log.i("OxAdSdk", sdkVersion + " (AdMob) is initializing...");
        // Cleared before the status check, so isSdkInitialed reports false until one of the
        // completion paths below sets it again.
        initialized = false;
        if (null != listener) {
            initListeners.add(listener);
        }

        // Skip a new initialization when MobileAds already reports ready.
        try {
            // If MobileAds was already initialized, its status map holds an entry keyed by the
            // MobileAds class name. A READY state there lets initialization complete without a new
            // call.
            InitializationStatus initializationStatus = MobileAds.getInitializationStatus();
            if (null != initializationStatus) {
                Map<String, AdapterStatus> adapterStatusMap = initializationStatus.getAdapterStatusMap();
                AdapterStatus adapterStatus = adapterStatusMap.get("com.google.android.gms.ads.MobileAds");
                AdapterStatus.State state = null;
                if (null != adapterStatus) {
                    state = adapterStatus.getInitializationState();
                }
                if (AdapterStatus.State.READY == state) {
                    initialized = true;
                    sdkVersion = getSdkVersion();
                    Log.i("OxAdSdk", sdkVersion + " (AdMob) initialization completed.");

                    for (OnSdkInitializationListener initListener : initListeners) {
                        initListener.onInitializationComplete();
                    }
                    initListeners.clear();
                    return;
                }
            }
        } catch (Exception ignored) {}
        // Reached when the status or the entry is missing, the state is not READY, or the lookup
        // threw; completion then arrives through onAdMobInitialized.
        MobileAds.initialize(context, initializationStatus -> onAdMobInitialized("AdMob", initializationStatus));
    }

    @Override
    public boolean isSdkInitialed() {
        return initialized;
    }

    @Override
    public boolean shouldShowConsentDialog() {
        // True only when the store's consent state is APPLIES.
        return getSdkConfiguration().getConsentDialogState() == ConsentStatusProvider.ConsentState.APPLIES;
    }

    @Override
    public void setHasUserConsent(boolean hasUserConsent, Context context) {
        // Not support.
    }

    @Override
    public void setMute(Context context, boolean mute) {
        // Not support.
    }

    @Override
    public void showMediationDebugger(Activity activity) {
        // Not support.
    }

    /**
     * sdkName appears only in the log line. With debug enabled, each adapter's description,
     * latency and state is logged.
     */
    private void onAdMobInitialized(String sdkName, InitializationStatus initializationStatus) {
        // Set before the listeners run, so a listener that checks isSdkInitialed or starts a load
        // sees the SDK as ready.
        initialized = true;
        String sdkVersion = getSdkVersion();
        Log.i("OxAdSdk", sdkVersion + " (" + sdkName + ") initialization completed.");
        if (debugEnabled) {
            Map<String, AdapterStatus> adapterStatusMap = initializationStatus.getAdapterStatusMap();
            for (String adapterName : adapterStatusMap.keySet()) {
                AdapterStatus adapterStatus = adapterStatusMap.get(adapterName);
                if (null != adapterStatus) {
                    // Writes one debug line per adapter; entries that map to null are skipped.
                    Log.d("OxAdSdk", String.format("Adapter name: %s, Description: %s, Latency: %d, Sate: %s",
                            adapterName, adapterStatus.getDescription(), adapterStatus.getLatency(),
                            adapterStatus.getInitializationState()));
                }
            }
        }
        // Every listener queued by initialize is called here, including ones added by repeated
        // calls before completion.
        for (OnSdkInitializationListener initListener : initListeners) {
            initListener.onInitializationComplete();
        }
        initListeners.clear();
    }

    @Override
    public String getSdkVersion() {
        // Every controller gets the same fixed string from SdkDefaults.
        return SdkDefaults.getSdkVersion(this);
    }

    @Override
    public void setExtraParameter(Context context, String key, String value) {
        // The SdkDefaults bodies are empty, so this setter and the two below it have no effect for
        // AdMob.
        SdkDefaults.setExtraParameter(this, context, key, value);
    }

    @Override
    public void setGameLevel(Context context, int level) {
        SdkDefaults.setGameLevel(this, context, level);
    }

    @Override
    public void setUserId(Context context, String userId) {
        SdkDefaults.setUserId(this, context, userId);
    }
}
