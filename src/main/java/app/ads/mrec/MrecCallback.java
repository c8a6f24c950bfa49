package app.ads.mrec;

import ads.core.AdEventAdapter;

/**
 * Callback object for MREC ad events.
 */
public abstract class MrecCallback extends AdEventAdapter {

    /**
     * Called when the ad is expanded.
     */
    public void onExpanded() {
    }

    /**
     * Called when the ad is collapsed.
     */
    public void onCollapsed() {
    }
}
