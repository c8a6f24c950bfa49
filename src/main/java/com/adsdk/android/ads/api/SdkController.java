/*
 * Common surface for a mediation SDK backend, covering initialization with a completion listener,
 * consent state, mute, user data, extra parameters and the debugger. AdMobSdkProvider and
 * MaxSdkProvider each implement it as a singleton.
 */
package com.adsdk.android.ads.api;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OnSdkInitializationListener;

import consent.ConsentStore;

public interface SdkController {
    void enableDebug(boolean enable);

    ConsentStore getSdkConfiguration();

    /**
     * The listener may be null. Both providers call a non-null listener once initialization has
     * completed, or at once if it already has.
     */
    void initialize(@NonNull Context context, @Nullable OnSdkInitializationListener onSdkInitializationListener);

    boolean isSdkInitialed();

    void setExtraParameter(Context context, String key, String value);

    void setGameLevel(Context context, int level);

    void setHasUserConsent(boolean hasUserConsent, Context context);

    void setMute(Context context, boolean mute);

    void setUserId(Context context, String userId);

    boolean shouldShowConsentDialog();

    void showMediationDebugger(Activity activity);

    String getSdkVersion();
}
