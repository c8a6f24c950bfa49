/*
 * Turns a numeric alignment code into an Android Gravity mask, and runs a task on the Unity
 * activity's UI thread.
 */
package com.prilaren.oxforunity;

import android.view.Gravity;

public class PluginUtil {

    static int mapAlignmentToGravity(Integer alignment) {
        if (alignment == null || alignment == 0) return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if (alignment == 1) return Gravity.CENTER;
        if (alignment == 2) return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        if (alignment == 3) return Gravity.BOTTOM | Gravity.LEFT;
        if (alignment == 4) return Gravity.BOTTOM | Gravity.RIGHT;
        if (alignment == 5) return Gravity.CENTER_VERTICAL | Gravity.LEFT;
        if (alignment == 6) return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        if (alignment == 7) return Gravity.TOP | Gravity.LEFT;
        if (alignment == 8) return Gravity.TOP | Gravity.RIGHT;
        // Codes outside 0 to 8, such as 9 or -1, fall back to Gravity.BOTTOM alone, with no
        // horizontal flag, unlike code 0.
        return Gravity.BOTTOM;
    }

    static void runOnUiThread(final Runnable runnable) {
        UnityContextProvider.getActivity().runOnUiThread(() -> {
            // Any Exception from the task is printed and not rethrown, so it never reaches the UI
            // thread's loop.
            try {
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
