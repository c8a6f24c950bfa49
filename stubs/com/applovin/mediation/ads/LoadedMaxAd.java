// Part of the AppLovin MAX stand-in: the ad a load gives, with the revenue of the stand-ins' setting.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.sdk.AppLovinSdkUtils;

import stubsupport.AdStandIn;

class LoadedMaxAd implements MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String placement;
    private final long loadNumber;

    LoadedMaxAd(String adUnitId, MaxAdFormat format, String placement, long loadNumber) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.placement = placement;
        this.loadNumber = loadNumber;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public AppLovinSdkUtils.Size getSize() {
        return format.getSize();
    }

    /**
     * This is always "AppLovin" here, whereas MAX reports the network that actually served the ad.
     */
    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getCreativeId() {
        return adUnitId + "-" + loadNumber;
    }

    public String getPlacement() {
        return placement;
    }

    public double getRevenue() {
        return AdStandIn.revenueUsd();
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return null;
    }
}
