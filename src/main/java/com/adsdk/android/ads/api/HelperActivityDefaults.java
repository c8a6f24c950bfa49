/*
 * Static helpers that start and finish the full-screen helper activity. Starting launches
 * FullScreenAdHelperActivity with the caller's tag as an extra. Finishing sends a broadcast that
 * any receiver registered for its action receives. Both log through DebugLog and do nothing when
 * the context is null.
 */
package com.adsdk.android.ads.api;

import android.content.Context;
import android.content.Intent;

import com.adsdk.android.ads.FullScreenAdHelperActivity;
import com.adsdk.android.ads.internal.DebugLog;
import com.safedk.android.utils.Logger;

@SuppressWarnings("all")
public final class HelperActivityDefaults {
    public static void finishHelperActivity(HelperActivityLauncher helperActivityLauncher,
                                            Context context, String tag) {
        if (context != null) {
            DebugLog.log(tag, "finish fullscreen ad helper activity.");
            Intent intent = new Intent("com.prilaren.intent.ACTION_FINISH");
            context.sendBroadcast(intent);
        }
    }

    public static void startHelperActivity(HelperActivityLauncher helperActivityLauncher,
                                           Context context, String tag) {
        if (context != null) {
            DebugLog.log(tag, "start fullscreen ad helper activity.");
            Intent intent = new Intent(context, FullScreenAdHelperActivity.class);
            // The tag is stored under the key tag, so the started activity gets it from its
            // intent.
            intent.putExtra("tag", tag);
            safeStartActivity(context, intent);
        }
    }

    /**
     * Logs the call first, then starts the activity on the given context; a null intent is dropped
     * after the log line.
     */
    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
