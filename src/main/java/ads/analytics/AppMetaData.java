/*
 * Looks up one manifest meta-data value for the app. Returns null when the context, the meta-data
 * bundle or the package is missing.
 */
package ads.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppMetaData {
    public static Object getMetaData(Context context, String key) {
        if (context == null) {
            return null;
        }
        // The context's ApplicationInfo is tried first. Only when it carries no meta-data is it
        // fetched again with GET_META_DATA, which asks the package manager to include it.
        Bundle metaData = context.getApplicationInfo().metaData;
        if (metaData != null) {
            return metaData.get(key);
        }

        int flags = PackageManager.GET_META_DATA;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), flags);
            Bundle appMetaData = appInfo.metaData;
            if (appMetaData == null) {
                return null;
            }
            return appMetaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
