package ads.mediation;

import android.os.Bundle;

/**
 * Receives named events with a parameter bundle, and exposes the top values and the event level.
 */
public interface AdEventSink {
    void onTrackEvent(String eventName, Bundle params);

    double[] getTopValuesConfig();
    int getEventLevel();
}
