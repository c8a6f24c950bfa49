package app.ads.mrec;

import ads.core.AdEventListener;

/**
 * Defines the events and actions related to the lifecycle of a Medium Rectangle (MREC) ad,
 * such as expansion and collapse, in addition to general ad interaction events.
 */
public interface MrecListener extends AdEventListener {

    /**
     * Called when the ad is expanded.
     */
    void onExpanded();

    /**
     * Called when the ad is collapsed.
     */
    void onCollapsed();
}
