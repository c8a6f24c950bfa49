/*
 * Contract for starting and finishing the full-screen helper activity on behalf of a caller
 * identified by a tag.
 */
package com.adsdk.android.ads.api;

import android.content.Context;

public interface HelperActivityLauncher {
    void finishHelperActivity(Context context, String callerTag);
    void startHelperActivity(Context context, String callerTag);
}
