// Stand-in for Firebase Remote Config: values come from the properties file named by the system
// property firebase.remoteconfig; a missing key (or file) gives 0, as the real one's defaults do.
package com.google.firebase.remoteconfig;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public long getLong(String key) {
        String file = System.getProperty("firebase.remoteconfig");
        if (file == null) {
            return 0;
        }
        Properties values = new Properties();
        try (Reader reader = new FileReader(file)) {
            values.load(reader);
        } catch (IOException e) {
            return 0;
        }
        try {
            return Long.parseLong(values.getProperty(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
