package com.adsdk.android.ads.c;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import analytics.events.EventNames;

/**
 * Counts the ad events reported through AdEvents since launch. An event's key is its place in
 * EventNames' ad event group (0 Ad_Request, 1 Ad_Loaded, ... 9 Ad_GottenCredit).
 */
public class AdAnalytics {
    private static final Map<String, Integer> counts = new HashMap<>();

    public static synchronized void onEventReported(String eventName) {
        Integer count = counts.get(eventName);
        counts.put(eventName, count == null ? 1 : count + 1);
    }

    public static synchronized int getEventFrequency(int eventKey) {
        List<String> adEvents = EventNames.eventGroups.get(1);
        if (adEvents == null || eventKey < 0 || eventKey >= adEvents.size()) {
            return 0;
        }
        Integer count = counts.get(adEvents.get(eventKey));
        return count == null ? 0 : count;
    }
}
