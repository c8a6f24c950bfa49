/*
 * Carries messages from Android to the Unity game through UnitySendMessage, always to the object
 * named by GAME_OBJECT_NAME. The game answers a CallIntMethod call by calling setIntResult. The
 * static pendingCallback holds at most one waiting call at a time. The class also opens external
 * links through a chooser that leaves out this app.
 */
package com.welsalin.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

public class CallBridge {
    /**
     * UnitySendMessage delivers only to a GameObject with exactly this name, so the scene must
     * contain one.
     */
    public final static String GAME_OBJECT_NAME = "WelsaLinCallBridge";

    public static void SendOpenAdClosed() {
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "OpenAdClosed","");
    }

    public static void SendInhouseAdEvent(String params) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "InhouseAdEvent", params);
    }

    /**
     * GoogleSignIn sends an empty string on failure and the ID token on success.
     */
    public static void SendGoogleSignInRsp(String data) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "GoogleSignInRsp", data);
    }

    /**
     * Makes one copy of the intent for each activity outside this app that can handle it. Nothing
     * starts if there are no copies or no default activity resolves. If the default's package is
     * among the handlers, the original intent starts directly. Otherwise a chooser opens, with the
     * first copy as its target and the rest as initial intents.
     */
    private static void startIntentWithChooser(Intent intent) {
        try {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            HashSet<String> intentNames = new HashSet<>();
            final Activity activity = UnityPlayer.currentActivity;
            final PackageManager pm = activity.getPackageManager();
            List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);

            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;
                if (packageName.equals(activity.getPackageName()))
                    continue;
                Intent targetedShareIntent = new Intent(intent);
                targetedShareIntent.setPackage(packageName);
                // The set removes duplicate packages, but the list keeps one intent for each
                // matching activity.
                intentNames.add(resInfo.activityInfo.packageName);
                targetedShareIntents.add(targetedShareIntent);
            }

            ResolveInfo preferInfo = pm.resolveActivity(intent, 0);
            if (preferInfo == null || intentNames.isEmpty()) {
                return;
            }

            if (intentNames.contains(preferInfo.activityInfo.packageName)) {
                safedkStartActivity(activity, intent);
                return;
            }

            // remove(0) cannot fail on an empty list here, because a non-empty intentNames means
            // at least one intent was added.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
            safedkStartActivity(activity, chooserIntent);
        } catch (Exception e) {
            // Any failure is only logged, and the game is not told.
            Log.e("Sugars", "startActivity", e);
        }
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static void openFbPage(String id, String name) {
        // Posted to the UI thread, so the method returns before the page opens.
        UnityPlayer.currentActivity.runOnUiThread(()->{
            PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("fb://page/"+id));
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            if (!list.isEmpty()) {
                startIntentWithChooser(intent);
            } else {
                intent.setData(Uri.parse("https://www.facebook.com/" + name));
                startIntentWithChooser(intent);
            }
        });
    }


    private static Callback<Integer> pendingCallback = null;

    public interface Callback<T> {
        void onResult(T data);
    }

    public static void CallIntMethod(String method, String params, Callback<Integer> callback) {
        // A new call made while another is waiting completes the old callback with 0 before
        // replacing it.
        if (pendingCallback != null) {
            Log.w("CallBridge", "Previous call is still waiting");
            pendingCallback.onResult(0);
        }
        // Stored before the message is sent, so a setIntResult made in response finds the
        // callback.
        pendingCallback = callback;
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, method, params);
    }

    public static void setIntResult(int result) {
        // When no call is waiting, the result is dropped. After delivery the field is cleared, so
        // a second result for the same call is ignored.
        if (pendingCallback != null) {
            pendingCallback.onResult(result);
            pendingCallback = null;
        }
    }

    // Starts the activity through SafeDK's logging; a null intent is ignored.
    public static void safedkStartActivity(Activity activity, Intent intent) {
        // The log line is written before the null check, so it appears even for a null intent.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
