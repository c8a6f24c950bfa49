package com.adsdk.android.ads.c;

import android.content.Context;

import com.adsdk.android.ads.internal.KeywordsManager;

/**
 * Last step after the mediation SDK starts: copies the Adjust id into the analytics user
 * properties.
 */
public class SdkBootstrap {
    private static final SdkBootstrap instance = new SdkBootstrap();

    public static SdkBootstrap getInstance() {
        return instance;
    }

    public void start(Context context) {
        KeywordsManager.getInstance().syncAdjustId();
    }
}
