package ads.core;

import android.app.Activity;
import android.content.Context;

import ads.mediation.InitializationListener;
import consent.ConsentStore;

/**
 * Wrapper over a mediation SDK's setup: mute, user consent, mediation debugger, initialization,
 * debug flag and version.
 */
public interface SdkManager {

    void setMute(Context context, boolean mute);

    void setHasUserConsent(boolean hasUserConsent, Context context);

    void showMediationDebugger(Activity activity);

    void initialize(Context context, InitializationListener listener);

    boolean isInitialized();

    ConsentStore getConsentStore();

    void enableDebug(boolean enable);

    String getSdkVersion();
}
