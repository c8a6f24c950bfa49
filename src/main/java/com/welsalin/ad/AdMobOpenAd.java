/*
 * Keeps one app open ad for the activity held by the base class, loading it through the AdMob SDK
 * and showing it when showIfReady is called. The constructor starts the first load. loadCallback
 * stores the ad and its load time, or schedules a delayed retry. fullScreenCallback tracks whether
 * the ad is on screen; after a dismissal or a failed show it drops the ad and loads a fresh one.
 * Every load goes through loadAd, whose checks allow one request at a time and skip reloading
 * while a stored ad is under four hours old.
 */
package com.welsalin.ad;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AdMobOpenAd extends OpenAd {

    private final String adUnitId;

    /**
     * Set before a request and cleared in both load callbacks, so any loadAd call made while a
     * request is pending is ignored.
     */
    private boolean loading;
    /**
     * Counts failures since the last successful load. Only a success resets it, so once the
     * retries are used up, none are scheduled until an ad loads.
     */
    private int failedLoadCount;
    private long lastLoadTime;

    private boolean showing;   // ad is playing now

    public AdMobOpenAd(Activity activity, String adUnitId) {
        super(activity);
        this.adUnitId = adUnitId;
        loadAd();
    }

    private AppOpenAd appOpenAd;
    private final AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

        @Override
        public void onAdLoaded(@NonNull AppOpenAd ad) {
            log("onAdLoaded");
            loading = false;
            failedLoadCount = 0;
            appOpenAd = ad;
            lastLoadTime = System.currentTimeMillis();
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            log("onAdFailedToLoad:" + loadAdError);
            loading = false;
            // The post-increment compares the old count. Failures one, two and three retry after
            // 10, 20 and 30 seconds. On the fourth failure 3 < 3 is false, so retrying stops.
            if (failedLoadCount++ < 3){
                handler.postDelayed(this::retryLoad, failedLoadCount * 10 * 1000);
            }
        }

        private void retryLoad(){
            loadAd();
        }
    };

    private boolean isLoadExpired(){
        // 广告4小时后即过期
        return System.currentTimeMillis() - lastLoadTime >= 3600_000 * 4;
    }

    private void loadAd() {
        log("loadAd");
        Context activity = activityRef.get();
        if (activity == null){
            return;
        }

        // An expired ad falls through this check and is replaced by a new request.
        if (appOpenAd != null && !isLoadExpired()){
            log("already loaded");
            return;
        }

        if (loading){
            log("Still in loading, ignore");
            return;
        }

        loading = true;

        AdRequest request = new AdRequest.Builder().build();

        AppOpenAd.load(activity, adUnitId, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {

        @Override
        public void onAdDismissedFullScreenContent() {
            log("onAdDismissedFullScreenContent");
            showing = false;
            // Clearing the ad lets the following loadAd call pass its already-loaded check.
            appOpenAd = null;
            loadAd();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            log("onAdFailedToShowFullScreenContent:" + adError);
            showing = false;
            appOpenAd = null;
            loadAd();
        }

        @Override
        public void onAdImpression() {
            log("onAdImpression");
        }

        @Override
        public void onAdShowedFullScreenContent() {
            log("onAdShowedFullScreenContent");
            // onBackgrounded ends the process only while this flag is set.
            showing = true;
        }
    };

    @Override
    protected void onBackgrounded() {
        super.onBackgrounded();

        // 广告展示中进入后台时结束进程
        if (showing){
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void showIfReady() {
        Activity activity = activityRef.get();
        if (activity == null){
            return;
        }

        // The stored ad is shown without checking isLoadExpired.
        if (appOpenAd == null){
            // 广告没有加载
            return;
        }

        appOpenAd.setFullScreenContentCallback(fullScreenCallback);
        appOpenAd.show(activity);
    }
}
