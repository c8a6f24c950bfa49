// Stand-in for Amazon APS registration: keeps the app id and settings it is given.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static String appId;
    private static Context context;
    private static DTBAdNetworkInfo adNetworkInfo;
    private static String[] mraidVersions;
    private static MRAIDPolicy mraidPolicy;
    private static boolean logging;
    private static boolean testing;

    /**
     * This only records the app id and application context, whereas APS also starts SDK
     * initialization.
     */
    public static AdRegistration getInstance(String appId, Context context) {
        AdRegistration.appId = appId;
        AdRegistration.context = context.getApplicationContext();
        return new AdRegistration();
    }

    public static String getAppId() {
        return appId;
    }

    static Context getContext() {
        return context;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        adNetworkInfo = info;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }
}
