/*
 * Resolves an Activity or Context, preferring UnityPlayer.currentActivity and otherwise using
 * static fields that callers must set beforehand; a getter returns null if neither is available.
 */
package com.prilaren.oxforunity;

import android.app.Activity;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class UnityContextProvider {

    // UnityPlayer.currentActivity 为空时的兜底引用
    public static Activity fallbackActivity;
    /**
     * Used only by getContext, when Unity has no current Activity.
     */
    public static Context appContext;

    public static Activity getActivity() {
        Activity current = UnityPlayer.currentActivity;
        if (current != null) {
            return current;
        }
        return fallbackActivity;
    }

    /**
     * Returns the current Activity itself when present, so appContext applies only without one.
     */
    public static Context getContext() {
        Activity current = UnityPlayer.currentActivity;
        if (current != null) {
            return current;
        }
        return appContext;
    }
}
