// Stand-in for AdMob's SDK entry: initialization answers on the main looper with MobileAds READY.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

import stubsupport.AdStandIn;

public class MobileAds {
    private static InitializationStatus status;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AdStandIn.post(() -> {
            // This is always a single READY entry with zero latency, whatever the context, while
            // AdMob reports each adapter's actual state.
            status = new InitializationStatus(Collections.singletonMap("com.google.android.gms.ads.MobileAds",
                    new AdapterStatus(AdapterStatus.State.READY, "Ready", 0)));
            listener.onInitializationComplete(status);
        });
    }

    public static InitializationStatus getInitializationStatus() {
        return status;
    }
}
