package ads.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseLogger {

    /**
     * Passes the application context, so the analytics call never receives an Activity.
     */
    public static void logEvent2(Context context, String event,
        Bundle iBundle) {
        final Context applicationContext = context.getApplicationContext();
        logEventSafely(applicationContext, event, iBundle);
    }

    //日志
    public static void logEventSafely(Context context, String event, Bundle iBundle) {
        // Any failure is logged and swallowed; the caller never sees it.
        try {
            FirebaseAnalytics.getInstance(context).logEvent(event, iBundle);
        } catch (Exception e) {
            Log.e(FirebaseLogger.class.getSimpleName(),
                "Exception happens during add Firebase Event.");
        }
    }

}
