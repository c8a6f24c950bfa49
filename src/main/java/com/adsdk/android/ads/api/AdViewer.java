/*
 * Lets a caller put an ad into a given ViewGroup and hide it again later.
 */
package com.adsdk.android.ads.api;

import android.view.ViewGroup;

public interface AdViewer {
    void hidAd();
    void showAd(ViewGroup viewGroup);
}
