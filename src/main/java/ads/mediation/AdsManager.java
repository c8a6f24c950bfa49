/*
 * Keeps one lazily created, process-wide manager that forwards SDK calls to one of two initializer
 * singletons, chosen by the platform integer (0 for AppLovin, 1 for AdMob).
 * setDefaultMediationPlatform or switchMediationPlatform set that integer. initialize then picks
 * the delegate, writes the choice to MediationPrefs and initializes the delegate, unless the
 * stored type already matches and the delegate reports itself initialized. Before initialize,
 * forwarded calls are ignored, or return a new ConsentStore. The manager also holds the
 * application context, the event sink and a debug flag that toggles logging and Amazon test mode.
 */
package ads.mediation;

import android.app.Activity;
import android.content.Context;

import com.amazon.device.ads.AdRegistration;

import ads.analytics.AmazonAds;
import ads.analytics.Logger;
import ads.analytics.MediationPrefs;
import ads.core.SdkInfo;
import ads.core.SdkManager;
import app.ads.sdk.AdMobInitializer;
import app.ads.sdk.AppLovinInitializer;
import consent.ConsentStore;

/**
 * Central entry point that delegates to the selected mediation platform.
 */
public class AdsManager implements SdkManager {

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built object
     * published by another thread.
     */
    private static volatile AdsManager instance;
    private Context appContext;

    private SdkManager delegate;
    private AdEventSink listener;
    private boolean debugEnabled = false;
    private int defaultMediationPlatform = 0;
    /**
     * Starts at 0, so a plain initialize picks AppLovin; any value other than 0 or 1 makes
     * initialize throw.
     */
    private int platform = 0;

    private AdsManager() {
    }

    private void enableApsDebug(boolean enable){
        AdRegistration.enableLogging(enable);
        AdRegistration.enableTesting(enable);
    }
    /**
     * The outer null check avoids locking once the instance exists, and the inner check inside the
     * lock stops two racing threads from both constructing one.
     */
    public static AdsManager getInstance() {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null) instance = new AdsManager();
            }
        }
        return instance;
    }

    /**
     * This does nothing until initialize has chosen a delegate. The same applies to
     * setHasUserConsent and showMediationDebugger.
     */
    @Override
    public void setMute(Context context, boolean mute) {
        if(delegate != null)
          delegate.setMute( context, mute);
    }

    @Override
    public void setHasUserConsent(boolean hasUserConsent, Context context) {
        if(delegate != null)
          delegate.setHasUserConsent( hasUserConsent, context);
    }

    @Override
    public void showMediationDebugger(Activity activity) {
        if(delegate != null)
         delegate.showMediationDebugger(activity);
    }
    @Override
    public void initialize(Context context, InitializationListener listener) {
        // The application context is stored rather than the given one, so an Activity passed in is
        // not held; banner helpers read it back through getAppContext for Amazon bids.
        this.appContext = context.getApplicationContext();

        // An unknown platform throws before the delegate or the stored preference changes, though
        // appContext is already updated.
        if (platform == 0) {
            delegate = AppLovinInitializer.getInstance();
        } else if (platform == 1) {
            delegate = AdMobInitializer.getInstance();
        } else {
            throw new IllegalArgumentException("Unknown Platform");
        }

        // Skip re-initialization when the platform is unchanged and already initialized
        int current = getMediationPlatform(context);
        // Example: stored type 0 and platform switched to 1 gives a mismatch, so the preference
        // becomes 1 and the AdMob initializer runs; with the same platform and an initialized
        // delegate nothing runs, and the listener is not invoked here.
        if (this.platform != current || !isInitialized()) {
            MediationPrefs.setMediationType(context, this.platform);
            delegate.initialize(context, listener);
        }
    }
    @Override
    public boolean isInitialized() {
        return delegate != null && delegate.isInitialized();
    }
    @Override
    public ConsentStore getConsentStore() {
        // Before initialize, each call returns a different new ConsentStore.
        if (delegate == null) return new ConsentStore();
        return delegate.getConsentStore();
    }

    @Override
    public void enableDebug(boolean debug) {
        // One flag drives debugEnabled, logging and Amazon logging/testing. isDebugEnabled()
        // reports the last value passed here.
        this.debugEnabled = debug;
        Logger.setEnabled(debug);

        if(delegate != null)
         delegate.enableDebug(debug);
        // Amazon logging and testing are switched even when no delegate exists yet, unlike the
        // delegate call above.
        enableApsDebug(debug);
    }

    public AdEventSink getListener() {
        return listener;
    }

    public Context getAppContext() {
        return appContext;
    }

    public int getDefaultMediationPlatform() {
        return defaultMediationPlatform;
    }
    public int getMediationPlatform(Context context){
        return MediationPrefs.getMediationType(context);
    }

    public void registerActivity(Activity activity) {
        // Activity registration goes only to Amazon and does not depend on the chosen delegate.
        AmazonAds.initialize(activity);
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setListener(AdEventSink listener) {
        this.listener = listener;
    }

    /**
     * This also sets the platform. It only takes effect on the next initialize or
     * switchMediationPlatform.
     */
    public void setDefaultMediationPlatform(int platform) {
        this.defaultMediationPlatform = platform;
        this.platform = platform;
    }

    /**
     * The platform must be set before initialize, which reads it to pick the delegate.
     */
    public void switchMediationPlatform(Context context, int platform, InitializationListener listener) {
        this.platform = platform;
        initialize(context, listener);
    }

    @Override
    public String getSdkVersion() {
        return SdkInfo.getVersion(this);
    }
}
