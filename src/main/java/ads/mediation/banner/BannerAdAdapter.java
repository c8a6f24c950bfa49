/*
 * Empty onCollapsed and onExpanded hooks let subclasses override only what they need.
 */
package ads.mediation.banner;

import ads.core.AdEventAdapter;

public abstract class BannerAdAdapter extends AdEventAdapter {

    public BannerAdAdapter() {
    }

    public void onCollapsed() {
    }

    public void onExpanded() {
    }
}
