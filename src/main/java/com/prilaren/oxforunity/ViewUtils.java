/*
 * Maps Unity's gravity codes to Android Gravity flags and runs work on the current activity's UI
 * thread for the ad bridge.
 */
package com.prilaren.oxforunity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;

public class ViewUtils {
    @SuppressLint("RtlHardcoded")
    static int toGravity(Integer value) {
        if (value == null || value == 0)
            return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        else if (value == 1)
            return Gravity.CENTER;
        else if (value == 2)
            return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        else if (value == 3)
            return Gravity.BOTTOM | Gravity.LEFT;
        else if (value == 4)
            return Gravity.BOTTOM | Gravity.RIGHT;
        else if (value == 5)
            return Gravity.CENTER_VERTICAL | Gravity.LEFT;
        else if (value == 6)
            return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        else if (value == 7)
            return Gravity.TOP | Gravity.LEFT;
        else if (value == 8)
            return Gravity.TOP | Gravity.RIGHT;
        else
            return Gravity.BOTTOM;
    }

    /**
     * An Exception from the task is printed rather than thrown on the UI thread;
     * Activity.runOnUiThread runs the task at once when already on that thread and otherwise posts
     * it.
     */
    static void runOnUiThread(Runnable r) {
        Activity activity = UnityContextProvider.getActivity();
        activity.runOnUiThread(() -> {
            try {
                r.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
