/*
 * Keeps one process-wide consent dialog controller built on the application context, so it
 * outlives the activity passed to getInstance. A caller checks isSupportedGDPR, adds listeners,
 * then calls showPrivacyDialog. Accept or reject first records the choice with the mediation
 * manager and then notifies; a cancel only notifies. The listener list is shared by every caller
 * and emptied on each outcome, so a listener added after a dialog closes waits for the next one.
 */
package com.adsdk.android.ads.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.adsdk.android.ads.OxAdSdkManager;
import com.prilaren.core.R;

import java.util.ArrayList;
import java.util.List;

import consent.ConsentStatusProvider;

/**
 * The GDPR consent dialog. GDPR applies when the mediation SDK reported the consent state APPLIES
 * at initialization. The user's choice is recorded through OxAdSdkManager.setHasUserConsent and
 * told to the listeners added for that dialog; leaving it without a choice is "unknown".
 */
public class OxAdSdkConsentManager {
    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile OxAdSdkConsentManager instance;

    private final Context context;
    private final List<ConsentStatusListener> listeners = new ArrayList<>();

    private OxAdSdkConsentManager(Context context) {
        this.context = context;
    }

    /**
     * The activity matters only on the first call; later calls return the existing instance
     * whatever activity they pass.
     */
    public static OxAdSdkConsentManager getInstance(Activity activity) {
        if (instance == null) {
            synchronized (OxAdSdkConsentManager.class) {
                if (instance == null) {
                    // The application context is kept rather than the activity, so the singleton
                    // holds no reference to the activity.
                    instance = new OxAdSdkConsentManager(activity.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public boolean isSupportedGDPR() {
        // The check is equality with APPLIES, so any other state the mediation SDK reports gives
        // false.
        return OxAdSdkManager.getInstance().getSdkConfiguration().getConsentDialogState()
                == ConsentStatusProvider.ConsentState.APPLIES;
    }

    public void addStatusListener(ConsentStatusListener listener) {
        // Duplicates are not filtered, so a listener added twice hears the same outcome twice.
        listeners.add(listener);
    }

    public void showPrivacyDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message)
                .setPositiveButton(R.string.consent_accept, (dialog, which) -> onChoice(true))
                .setNegativeButton(R.string.consent_reject, (dialog, which) -> onChoice(false))
                .setOnCancelListener(dialog -> notifyListeners(null))
                .show();
    }

    /**
     * Recording comes before notifying, so the consent is already stored when the listeners run.
     */
    private void onChoice(boolean hasUserConsent) {
        OxAdSdkManager.getInstance().setHasUserConsent(hasUserConsent, context);
        notifyListeners(hasUserConsent);
    }

    /**
     * Each listener hears the outcome of one dialog, then it is dropped.
     */
    private void notifyListeners(Boolean hasUserConsent) {
        // Copying then clearing lets a listener add itself again from inside its callback, for the
        // next dialog, without changing the list being iterated.
        List<ConsentStatusListener> toNotify = new ArrayList<>(listeners);
        listeners.clear();
        for (ConsentStatusListener listener : toNotify) {
            // Null stands for a cancel, as passed by the dialog's cancel listener.
            if (hasUserConsent == null) {
                listener.onConsentUnknown();
            } else if (hasUserConsent) {
                listener.onConsentAccept();
            } else {
                listener.onConsentReject();
            }
        }
    }

    public interface ConsentStatusListener {
        void onConsentAccept();

        void onConsentReject();

        void onConsentUnknown();
    }
}
