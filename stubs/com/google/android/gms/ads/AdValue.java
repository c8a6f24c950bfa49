// Stand-in for AdMob's paid value, in micros of USD.
package com.google.android.gms.ads;

import stubsupport.AdStandIn;

public class AdValue {
    public static final int PRECISION_TYPE_ESTIMATED = 1;

    private final long valueMicros;

    private AdValue(long valueMicros) {
        this.valueMicros = valueMicros;
    }

    /** The value of one impression at the stand-ins' revenue setting. */
    public static AdValue ofImpression() {
        return new AdValue(Math.round(AdStandIn.revenueUsd() * 1_000_000));
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return "USD";
    }

    public int getPrecisionType() {
        return PRECISION_TYPE_ESTIMATED;
    }
}
