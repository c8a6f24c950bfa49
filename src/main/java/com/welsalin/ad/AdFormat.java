/*
 * Lists the three ad kinds that label in-house promotional ads and their events.
 */
package com.welsalin.ad;

public enum AdFormat {
    Banner,
    Interstitial,
    Rewarded
}
