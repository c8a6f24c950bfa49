// Stand-in for AppLovin's per-network response in a waterfall.
package com.applovin.mediation;

public interface MaxNetworkResponseInfo {
}
