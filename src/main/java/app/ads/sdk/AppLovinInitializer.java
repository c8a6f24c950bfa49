/*
 * Runs as a singleton that starts the AppLovin SDK with MAX as its mediation provider and tells
 * waiting listeners when it is done. initialize stores the application context, queues the
 * listener, sets the provider and calls initializeSdk. onInitialized sets the flag and maps the
 * SDK's consent dialog state into the consent store. It then calls every queued listener and
 * empties the queue. The mute, consent and debugger methods talk to the SDK directly, and
 * enableDebug uses the context stored by initialize.
 */
package app.ads.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import ads.core.SdkInfo;
import ads.core.SdkManager;
import ads.mediation.InitializationListener;
import consent.ConsentStatusProvider.ConsentState;
import consent.ConsentStore;

import java.util.ArrayList;

/**
 * Implements the {@link ads.core.SdkManager} interface for the MAX (AppLovin) SDK.
 */
public class AppLovinInitializer implements SdkManager {

    /**
     * Double-checked locking; volatile makes other threads see a fully built instance.
     */
    private static volatile AppLovinInitializer instance;
    private volatile boolean initialized;
    private final ConsentStore consentTracker = new ConsentStore();
    /**
     * Listeners waiting for completion. They are called once and then cleared.
     */
    private final ArrayList<InitializationListener> pendingListeners = new ArrayList<>();

    private Context context;

    private AppLovinInitializer() {
    }

    public static AppLovinInitializer getInstance() {
        if (instance == null) {
            synchronized (AppLovinInitializer.class) {
                if (instance == null) {
                    instance = new AppLovinInitializer();
                }
            }
        }
        return instance;
    }

    @Override
    public void setMute(Context context, boolean muted) {
        // Applies only the mute setting. The SDK itself is started in initialize.
        AppLovinSdk.getInstance(context).getSettings().setMuted(muted);
    }

    @Override
    public void setHasUserConsent(boolean hasUserConsent, Context context) {
        // The consent flag goes straight to the SDK's privacy settings and does not touch the
        // consent store.
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, context);
    }

    @Override
    public void showMediationDebugger(Activity activity) {
        // Opens the SDK's mediation debugger using the given activity.
        final AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        sdk.showMediationDebugger();
    }

    @Override
    public void initialize(Context context, InitializationListener listener) {
        // Stored so enableDebug can reach the SDK later. Until this runs, context is null.
        this.context = context.getApplicationContext();
        // 如果已经初始化且有监听器，直接回调并返回
        if (isInitialized() && listener != null) {
            listener.onInitializationComplete();
            return;
        }

        // Marks the SDK as not ready until the completion callback runs.
        Log.e("PrilaRen", getSdkVersion() + " (MAX) is initializing...");
        initialized = false;
        if (listener != null) {
            pendingListeners.add(listener);
        }

        // AppLovin SDK initialization
        AppLovinSdk sdk = AppLovinSdk.getInstance(context);
        // Set the mediation provider value to "max"
        sdk.setMediationProvider("max");
        // The provider is set before initializeSdk is called. The completion callback brings the
        // configuration that carries the consent dialog state.
        AppLovinSdk.initializeSdk(context, config -> onInitialized("MAX", config));
    }

    private void onInitialized(String sdkType, AppLovinSdkConfiguration config) {
        initialized = true;
        Log.e("PrilaRen", getSdkVersion() + " (" + sdkType + ") initialization completed.");
        // Record whether the privacy consent dialog applies to this user
        final AppLovinSdkConfiguration.ConsentDialogState consentDialogState = config.getConsentDialogState();
        // APPLIES and DOES_NOT_APPLY map to the states of the same name. Any other value becomes
        // UNKNOWN.
        if (consentDialogState == AppLovinSdkConfiguration.ConsentDialogState.APPLIES) {
            consentTracker.setState(ConsentState.APPLIES);
        } else if (consentDialogState == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY) {
            consentTracker.setState(ConsentState.DOES_NOT_APPLY);
        } else {
            consentTracker.setState(ConsentState.UNKNOWN);
        }
        // The consent state is stored before listeners run, so they can read it from
        // getConsentStore.
        for (InitializationListener l : pendingListeners) {
            l.onInitializationComplete();
        }
        pendingListeners.clear();
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public String getSdkVersion() {
        return SdkInfo.getVersion(this);
    }

    @Override
    public ConsentStore getConsentStore() {
        // The store is filled only by onInitialized.
        return consentTracker;
    }

    @Override
    public void enableDebug(boolean enable) {
        // Relies on the context stored by initialize, which is null before that call.
        AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(enable);
    }
}
