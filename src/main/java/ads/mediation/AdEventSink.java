package ads.mediation;

import android.os.Bundle;

/**
 * Receives named events with a parameter bundle, and exposes price and status values.
 */
public interface AdEventSink {
    void sendEvent(String eventName, Bundle params);

    double[] getPrices();
    int getStatus();
}
