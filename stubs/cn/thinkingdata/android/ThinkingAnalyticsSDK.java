// Stand-in for the ThinkingData SDK: records each event and user property in the log (tag
// "ThinkingData").
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    private final String appId;

    private ThinkingAnalyticsSDK(String appId) {
        this.appId = appId;
    }

    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId) {
        return new ThinkingAnalyticsSDK(appId);
    }

    public void track(String eventName, JSONObject properties) {
        Log.i("ThinkingData", appId + " track " + eventName + " " + properties);
    }

    public void user_set(JSONObject properties) {
        Log.i("ThinkingData", appId + " user_set " + properties);
    }
}
