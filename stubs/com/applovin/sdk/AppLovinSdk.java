// Stand-in for the AppLovin SDK (no ad server here): initialization answers on the main looper
// with a configuration made from the device's country; settings, user id and keywords are kept.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

import stubsupport.AdStandIn;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinTargetingData targetingData = new AppLovinTargetingData();
    private String mediationProvider;
    private String userIdentifier;

    private AppLovinSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context);
        }
        return instance;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        AppLovinSdk sdk = getInstance(context);
        AdStandIn.post(() -> listener.onSdkInitialized(sdk.getConfiguration()));
    }

    public AppLovinSdkConfiguration getConfiguration() {
        // The country comes from the device's first locale here, whereas AppLovin gets it from its
        // server at initialization.
        return new AppLovinSdkConfiguration(context.getResources().getConfiguration().getLocales().get(0).getCountry());
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinTargetingData getTargetingData() {
        return targetingData;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void showMediationDebugger() {
        // This only logs, whereas AppLovin opens its mediation debugger screen.
        Log.i("AppLovinSdk", "mediation debugger: provider " + mediationProvider + ", user " + userIdentifier);
    }
}
