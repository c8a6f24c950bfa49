/*
 * Persists an integer choice of mediation platform in a private SharedPreferences file, with
 * generic int read and write helpers. getMediationType falls back to the SDK manager's default
 * platform until a value has been written.
 */
package com.adsdk.android.ads.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.adsdk.android.ads.OxAdSdkManager;

public class MediationSwitchStore {
    public static int readInt(Context context, String key, int defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("PrilaRen_switchMediation", Context.MODE_PRIVATE);

        return prefs.getInt(key, defaultValue);
    }

    public static void writeInt(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences("PrilaRen_switchMediation", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // apply writes asynchronously, but a readInt right after already sees the new value from
        // the in-memory preferences.
        editor.apply();
    }

    public static int getMediationType(Context context) {
        return readInt(context, "mediationTypeKey", OxAdSdkManager.getInstance().getDefaultMediationPlatform());
    }

    public static void setMediationType(Context context, int mediationType) {
        writeInt(context, "mediationTypeKey", mediationType);
    }
}
