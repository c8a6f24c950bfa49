// Stand-in for AdMob's load error; 2 is its network error code.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    static LoadAdError noNetwork() {
        return new LoadAdError(ERROR_CODE_NETWORK_ERROR, "Network Error");
    }
}
