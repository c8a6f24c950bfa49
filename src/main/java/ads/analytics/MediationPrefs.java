/*
 * Persists the chosen mediation type as an int in a private shared-preferences file. Falls back to
 * AdsManager's default when nothing has been stored.
 */
package ads.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import ads.mediation.AdsManager;

public class MediationPrefs {

    /**
     * All reads and writes here use this file name, so it must stay unchanged for stored values to
     * be found.
     */
    final static String spName = "PrilaRen_switchMediation";

    final static String mediationTypeKey = "mediationTypeKey";

    public static int getIntPref(Context context, String key, int defValue) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    /**
     * When no type has been stored, AdsManager's default mediation platform is used.
     */
    public static int getMediationType(Context context) {
        int defaultValue = AdsManager.getInstance().getDefaultMediationPlatform();
        return getIntPref(context, mediationTypeKey, defaultValue);
    }

    public static void putIntPref(Context context, String key, int value) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt(key, value);
        // apply writes to disk in the background, but it updates the in-memory preferences at
        // once, so a following getIntPref already sees the new value.
        editor.apply();
    }

    public static void setMediationType(Context context, int type) {
        putIntPref(context, mediationTypeKey, type);
    }
}
