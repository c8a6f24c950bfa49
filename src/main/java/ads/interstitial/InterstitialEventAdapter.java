/*
 * Leaves every AdEventListener method abstract except onAdOpened, which goes to AdEventForwarder.
 */
package ads.interstitial;

import ads.core.AdEventForwarder;
import ads.core.AdEventListener;

public abstract class InterstitialEventAdapter implements AdEventListener {

    @Override
    public void onAdOpened() {
        AdEventForwarder.logOpened(this);
    }
}
