/*
 * Sends an event to Firebase Analytics, and logs and drops it if the call throws.
 */
package ads.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseLogger {

    public static void logEvent(Context context, String event,
        Bundle params) {
        // Passes on the application context, so a null context throws here before reaching the
        // guarded call.
        logEventSafely(context.getApplicationContext(), event, params);
    }

    //日志
    public static void logEventSafely(Context context, String event, Bundle params) {
        try {
            FirebaseAnalytics.getInstance(context).logEvent(event, params);
        } catch (Exception e) {
            Log.e(FirebaseLogger.class.getSimpleName(),
                "Exception happens during add Firebase Event.");
        }
    }

}
