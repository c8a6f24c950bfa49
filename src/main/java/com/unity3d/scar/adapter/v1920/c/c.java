/*
 * Gathers query-info signals for interstitial and rewarded ad unit ids and reports them to a
 * listener as one JSON string. For each id, a starts a QueryInfo.generate request whose callback
 * gets a fresh holder and the shared object created in a, and the holder is stored in the registry
 * under that id. After every request has started, SignalsReadyTask is handed to that shared
 * object, and its run reads the registry to build the result. The registry is a static field, so
 * creating another instance replaces it for every instance.
 */
package com.unity3d.scar.adapter.v1920.c;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class c implements h.d.a.a.a.n.b {
    private static d_2 signalRegistry;

    public c(d_2 signalRegistry) {
        c.signalRegistry = signalRegistry;
    }

    private void requestSignal(Context context, String adUnitId, AdFormat adFormat, h.d.a.a.a.a callback) {
        AdRequest request = new AdRequest.Builder().build();
        b scarSignal = new b(adUnitId);
        QueryInfoGenerationCallback queryInfoCallback = new com.unity3d.scar.adapter.v1920.c.a(scarSignal, callback);
        // The holder is put in the registry before generate starts, so it is already there
        // whatever the callback does.
        signalRegistry.c(adUnitId, scarSignal);
        QueryInfo.generate(context, adFormat, request, queryInfoCallback);
    }

    @Override
    public void a(Context context, String[] interstitialAdUnitIds, String[] rewardedAdUnitIds, h.d.a.a.a.n.a listener){
        h.d.a.a.a.a finishedCounter = new h.d.a.a.a.a();
        for (String adUnitId : interstitialAdUnitIds) {
            // a is called on the shared object once before each request, for both ad formats.
            finishedCounter.a();
            requestSignal(context, adUnitId, AdFormat.INTERSTITIAL, finishedCounter);
        }

        for (String adUnitId : rewardedAdUnitIds) {
            finishedCounter.a();
            requestSignal(context, adUnitId, AdFormat.REWARDED, finishedCounter);
        }

        SignalsReadyTask task = new SignalsReadyTask(listener);
        // The task is passed over only after both loops have finished starting requests.
        finishedCounter.c(task);
    }

    private class SignalsReadyTask implements Runnable {
        private h.d.a.a.a.n.a listener;

        public SignalsReadyTask(h.d.a.a.a.n.a listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Keeps the last non-null error read in the loop. It is used only when no entries were
            // collected.
            String error = null;
            Map<String, Object> signalMap = new HashMap<>();
            Collection<String> keys = c.signalRegistry.a().keySet();
            for (String key : keys) {
                b orderedQueryInfo = c.signalRegistry.a().get(key);
                String adUnit = orderedQueryInfo.b();
                String queryInfoString = orderedQueryInfo.d();
                // Each key is a unit id and each value is its query string. For example, units u1
                // and u2 produce a map with the keys u1 and u2.
                signalMap.put(adUnit, queryInfoString);
                if (orderedQueryInfo.a() != null) {
                    error = orderedQueryInfo.a();
                }
            }

            // With at least one entry, the JSON text of the map is sent. With none, an empty
            // string is sent, or the failure path is taken when an error was recorded.
            if (signalMap.size() > 0) {
                JSONObject allSignalsObject = new JSONObject(signalMap);
                listener.onSignalsCollected(allSignalsObject.toString());
            } else {
                if (error == null) {
                    listener.onSignalsCollected("");
                } else {
                    listener.onSignalsCollectionFailed(error);
                }
            }
        }
    }

}
