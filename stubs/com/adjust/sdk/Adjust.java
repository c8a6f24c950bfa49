// Stand-in for the Adjust SDK (v4 form): the attribution comes from the system properties
// adjust.network, adjust.campaign and adjust.adid; with none of them set there is none (null).
package com.adjust.sdk;

public class Adjust {
    private static final Adjust INSTANCE = new Adjust();

    public static Adjust getDefaultInstance() {
        return INSTANCE;
    }

    public AdjustAttribution getAttribution() {
        String network = System.getProperty("adjust.network");
        String campaign = System.getProperty("adjust.campaign");
        String adid = System.getProperty("adjust.adid");
        if (network == null && campaign == null && adid == null) {
            return null;
        }
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = network;
        attribution.campaign = campaign;
        attribution.adid = adid;
        return attribution;
    }
}
