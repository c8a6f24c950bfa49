// Stand-in for AppLovin's waterfall info.
package com.applovin.mediation;

import java.util.List;

public interface MaxAdWaterfallInfo {
    String getName();

    List<MaxNetworkResponseInfo> getNetworkResponses();

    long getLatencyMillis();
}
