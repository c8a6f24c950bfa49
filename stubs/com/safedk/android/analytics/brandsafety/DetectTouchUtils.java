// Stand-in for SafeDK's touch detection: logs each touch an activity reports (tag "SafeDK").
package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;

public class DetectTouchUtils {
    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
        Log.d("SafeDK", "touch " + sdkPackage + " " + MotionEvent.actionToString(event.getAction())
                + " at " + event.getX() + "," + event.getY());
    }
}
