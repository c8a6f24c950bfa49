package ads.core;

import android.app.Activity;
import android.content.Context;

import ads.mediation.InitializationListener;
import consent.ConsentStore;

/**
 * Wrapper over a mediation SDK's setup: initialization, test mode, consent dialog, under-age flag
 * and version.
 */
public interface SdkManager {

    void initialize(Context context, boolean isDevMode);

    void setTestMode(boolean isDevMode, Context activity);

    void showConsentDialog(Activity activity);

    void setConsentListener(Context context, InitializationListener listener);

    boolean isInitialized();

    ConsentStore getConsentStore();

    void setUnderAge(boolean isUnderAge);

    String getSdkVersion();
}
