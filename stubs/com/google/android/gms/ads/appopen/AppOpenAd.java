// Stand-in for AdMob's app-open ad (see LoadedFullScreenAd).
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadedFullScreenAd;

public class AppOpenAd extends LoadedFullScreenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }

    private AppOpenAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            AppOpenAdLoadCallback callback) {
        // The request and orientation arguments are ignored here, while AdMob applies the request
        // when loading.
        load(context, adUnitId, callback, AppOpenAd::new);
    }

    public void show(Activity activity) {
        present(activity, () -> { });
    }
}
