// Stand-in for the Unity player (the engine is not part of this build). It is the game's view and
// the end of the plugin's messages: each UnitySendMessage is written to the log under tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }

    public void quit() {
        Log.i("Unity", "player quit");
    }
}
