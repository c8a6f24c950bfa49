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

    private static volatile AdsManager instance;
    private Context appContext;

    private SdkManager delegate;
    private AdEventSink listener;
    private boolean testMode = false;
    private int adSlot = 0;
    private int platform = 0;

    private AdsManager() {
    }

    private void enableDebug(boolean enable){
        AdRegistration.enableLogging(enable);
        AdRegistration.enableTesting(enable);
    }
    /**
     * Double-checked locking; this relies on instance being volatile so other threads never see a
     * partly built object.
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
     * This does nothing until setConsentListener has chosen a delegate. The same applies to
     * setTestMode and showConsentDialog.
     */
    @Override
    public void initialize(Context context, boolean isTestMode) {
        if(delegate != null)
          delegate.initialize( context, isTestMode);
    }

    @Override
    public void setTestMode(boolean isTestMode, Context context) {
        if(delegate != null)
          delegate.setTestMode( isTestMode, context);
    }

    @Override
    public void showConsentDialog(Activity activity) {
        if(delegate != null)
         delegate.showConsentDialog(activity);
    }
    @Override
    public void setConsentListener(Context context, InitializationListener listener) {
        this.appContext = context.getApplicationContext();

        // Platform 0 selects AppLovin and 1 selects AdMob. Any other value throws before anything
        // is saved.
        if (platform == 0) {
            delegate = AppLovinInitializer.getInstance();
        } else if (platform == 1) {
            delegate = AdMobInitializer.getInstance();
        } else {
            throw new IllegalArgumentException("Unknown Platform");
        }

        // Skip re-initialization when the platform is unchanged and already initialized
        int current = resolvePlatform(context);
        if (this.platform != current || !isInitialized()) {
            MediationPrefs.setMediationType(context, this.platform);
            delegate.setConsentListener(context, listener);
        }
    }
    @Override
    public boolean isInitialized() {
        return delegate != null && delegate.isInitialized();
    }
    @Override
    public ConsentStore getConsentStore() {
        // Without a delegate, each call returns a new empty store, so changes to it are not kept.
        if (delegate == null) return new ConsentStore();
        return delegate.getConsentStore();
    }

    @Override
    public void setUnderAge(boolean isUnderAge) {
        // One flag drives testMode, logging and Amazon logging/testing. isTestMode() reports the
        // last value passed here.
        this.testMode = isUnderAge;
        Logger.setEnabled(isUnderAge);

        if(delegate != null)
         delegate.setUnderAge(isUnderAge);
        enableDebug(isUnderAge);
    }

    public AdEventSink getListener() {
        return listener;
    }

    public Context getAppContext() {
        return appContext;
    }

    public int getAdSlot() {
        return adSlot;
    }
    public int resolvePlatform(Context context){
        return MediationPrefs.getMediationType(context);
    }

    public void registerActivity(Activity activity) {
        AmazonAds.initialize(activity);
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setListener(AdEventSink listener) {
        this.listener = listener;
    }

    /**
     * This also sets the platform. It only takes effect on the next setConsentListener or
     * loadAdsForPlatform.
     */
    public void setAdSlot(int i) {
        this.adSlot = i;
        this.platform = i;
    }

    /**
     * The platform must be set before setConsentListener, which reads it to pick the delegate.
     */
    public void loadAdsForPlatform(Context context, int platform, InitializationListener listener) {
        this.platform = platform;
        setConsentListener(context, listener);
    }

    @Override
    public String getSdkVersion() {
        return SdkInfo.getVersion(this);
    }
}
