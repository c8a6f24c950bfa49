/*
 * Checks connectivity through the platform ConnectivityManager's active network.
 */
package com.adsdk.android.ads.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True when the device has an active network that is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means none is up, which counts as not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
