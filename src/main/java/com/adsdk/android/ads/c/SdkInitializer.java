package com.adsdk.android.ads.c;

import android.content.Context;

import com.adsdk.android.ads.internal.KeywordsManager;

/**
 * First step after the mediation SDK starts: restores the saved keyword state.
 */
public class SdkInitializer {
    public static void init(Context context) {
        KeywordsManager.getInstance().init(context);
    }
}
