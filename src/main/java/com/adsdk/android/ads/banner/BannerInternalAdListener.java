/*
 * Adds expand and collapse callbacks, both with empty default bodies, to the event reporter.
 */
package com.adsdk.android.ads.banner;

import com.adsdk.android.ads.api.AdEventReporter;

public interface BannerInternalAdListener extends AdEventReporter {

    default void onExpanded() {
    }

    default void onCollapsed() {
    }
}
