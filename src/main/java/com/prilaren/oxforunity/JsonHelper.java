/*
 * Writes one int, double or string into a JSONObject without throwing. A null object makes the
 * call do nothing, and a JSONException is printed and swallowed, so the key is not stored.
 */
package com.prilaren.oxforunity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    public static void putInt(JSONObject json, String key, int value) {
        if (json == null) {
            return;
        }

        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putDouble(JSONObject json, String key, double value) {
        if (json == null) {
            return;
        }

        try {
            // org.json rejects NaN and infinite doubles with a JSONException, so such a value is
            // not stored and only a stack trace is printed.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putString(JSONObject json, String key, String value) {
        if (json == null) {
            return;
        }

        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
