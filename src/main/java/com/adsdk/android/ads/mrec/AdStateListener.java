package com.adsdk.android.ads.mrec;

import com.adsdk.android.ads.api.AdEventReporter;

public interface AdStateListener extends AdEventReporter {

    void onAdExpanded();

    /**
     * Collapse callback, the counterpart of onAdExpanded.
     */
    void onAdCollapsed();
}
