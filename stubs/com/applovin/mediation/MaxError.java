// Stand-in for AppLovin's error; -1009 is its "no network" code.
package com.applovin.mediation;

public class MaxError {
    public static final int NO_NETWORK = -1009;

    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
