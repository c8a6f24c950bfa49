/*
 * Adds expand and collapse callbacks, which AppLovinBannerHelper fires from MaxAdView events.
 */
package ads.mediation.banner;

import ads.core.AdEventListener;

/**
 * Banner Ad listener.
 */

public interface BannerAdListener extends AdEventListener {

    void onAdExpanded();

    void onAdCollapsed();
}
