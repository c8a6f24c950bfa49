/*
 * Supplies a constant version string, the same on every call.
 */
package ads.core;

public final class SdkInfo {

    public static String getVersion(SdkManager sdkManager) {
        return "PRILAREN-Game-Android V1.0.1";
    }
}
