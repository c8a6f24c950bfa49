/*
 * Keeps one process-wide instance that passes consent setup, the GDPR-applicability query and the
 * consent dialog straight on to ConsentBridge, and holds no consent state itself. initialize goes
 * through the bridge's static initialize method. The other two calls read ConsentBridge.instance
 * at the moment they run, so their results are whatever that object returns.
 */
package com.adsdk.android.ads.gdpr;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.internal.ConsentBridge;

public class OxConsentManager {

    /**
     * Marked volatile so the double-checked locking in getInstance never lets another thread see a
     * reference to a half-built object.
     */
    private static volatile OxConsentManager instance;

    /**
     * The first null check skips locking once the instance exists; the second check, inside the
     * lock, stops two racing threads from each building one.
     */
    public static OxConsentManager getInstance() {
        if (instance == null) {
            synchronized (OxConsentManager.class) {
                if (instance == null) {
                    instance = new OxConsentManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way to get an instance.
     */
    private OxConsentManager() {
    }

    public void initialize(
            @NonNull Activity activity,
            @NonNull GDPRTool tool,
            @NonNull String baseUrl,
            @Nullable ConsentCheckResultListener listener
    ){
        ConsentBridge.initialize(activity, tool, baseUrl, listener);
    }

    /**
     * 是否受 GDPR 管辖
     *
     * @return true: 受 GDPR 管辖
     */
    public boolean isSubjectToGDPR() {
        return ConsentBridge.instance.isSubjectToGdpr();
    }

    /**
     * 显示授权框
     *
     * @param activity                   显示授权框的 Activity
     * @param dismissCallback            弹框关闭的回调，可为 null
     */
    public boolean showConsentDialog(
            @NonNull Activity activity,
            boolean enablePersonalizedConsent,
            @Nullable ConsentDialogDismissCallback dismissCallback
    ) {
        // Returns the bridge's boolean unchanged, and passes enablePersonalizedConsent and the
        // nullable callback through as given.
        return ConsentBridge.instance.showConsentDialog(activity, enablePersonalizedConsent, dismissCallback);
    }

}
