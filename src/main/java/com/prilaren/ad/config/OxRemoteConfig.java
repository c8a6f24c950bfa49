/*
 * Lazily creates one shared instance that builds remote-config objects for a given provider, with
 * the default path always requesting the Firebase provider.
 */
package com.prilaren.ad.config;

import remoteconfig.RemoteConfigProvider;

public class OxRemoteConfig {

    private static OxRemoteConfig instance;

    /**
     * Being synchronized stops concurrent first calls from each creating an instance.
     */
    public static synchronized OxRemoteConfig getInstance() {
        if (instance == null) {
            instance = new OxRemoteConfig();
        }
        return instance;
    }

    public IRemoteConfig defaultRemoteConfig() {
        return getRemoteConfig(RemoteConfigProvider.Firebase);
    }

    // Only the first provider (Firebase) has an implementation; others yield null.
    public IRemoteConfig getRemoteConfig(RemoteConfigProvider provider) {
        // Each call builds a fresh object rather than reusing one.
        return provider != RemoteConfigProvider.Firebase ? null : new OxFirebaseRemoteConfig();
    }
}
