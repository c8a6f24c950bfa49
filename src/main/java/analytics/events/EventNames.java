/*
 * Static name tables for analytics events. isLtvEvent tests membership in a fixed list of revenue
 * and lifetime-value event names. eventGroups maps group 1 to the ad event names, and groups 2 and
 * 3 to empty lists, filled once in the static block.
 */
package analytics.events;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventNames {

    private static final List<String> ltvEvents = Arrays.asList("AdLTV_OneDay_Top10Percent", "AdLTV_OneDay_Top20Percent",
            "AdLTV_OneDay_Top30Percent", "AdLTV_OneDay_Top40Percent", "Ad_Impression_Revenue", "Total_Ads_Revenue_001");

    private static final List<String> adEventNames = Arrays.asList("Ad_Request", "Ad_Loaded", "Ad_Failed",
            "Ad_Show", "Ad_Showing", "Ad_Impression", "Ad_Show_Failed", "Ad_Click", "Ad_Close", "Ad_GottenCredit");

    private static final List<String> reservedEvents = Collections.emptyList();

    private static final List<String> customEvents = Collections.emptyList();

    /**
     * Keys are 1, 2 and 3; lookups for 2 and 3 return empty lists.
     */
    public static final Map<Integer, List<String>> eventGroups = new HashMap<>(3);

    public static boolean isLtvEvent(String eventName) {
        // The match is exact and case-sensitive, and null gives false.
        return ltvEvents.contains(eventName);
    }

    static {
        eventGroups.put(1, adEventNames);
        eventGroups.put(2, reservedEvents);
        eventGroups.put(3, customEvents);
    }
}
