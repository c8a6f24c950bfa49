/*
 * Client-facing interstitial listener that adds nothing to AdEventAdapter's empty callbacks.
 */
package ads.interstitial;

import ads.core.AdEventAdapter;

public abstract class InterstitialAdListener extends AdEventAdapter {
}
