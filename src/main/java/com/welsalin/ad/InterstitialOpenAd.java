/*
 * Shows an Ox SDK interstitial as the app-open ad once the base class has found no restriction on
 * return to the foreground. The constructor creates the helper, attaches the listener and starts
 * the first load. showIfReady may overlay a loading view taken from manifest meta-data, shows the
 * ad one second later and removes the overlay half a second after that. adPlaying, shared with the
 * base class, is set when a show is scheduled and cleared by the listener on close or display
 * failure, and each of those starts the next load.
 */
package com.welsalin.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adsdk.android.ads.interstitial.InterstitialAdListener;
import com.adsdk.android.ads.interstitial.OxInterstitialAdHelper;
import com.welsalin.utils.CallBridge;

public class InterstitialOpenAd extends OpenAd {
    private final OxInterstitialAdHelper adHelper;

    /**
     * Display failure and close both clear adPlaying and request a fresh ad, so a later return to
     * the foreground has one ready.
     */
    private InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onAdLoaded() {
            log("onAdLoaded");
        }

        @Override
        public void onAdLoadFailed(String adUnitId, String error) {
            log("onAdFailedToLoad:" + error);
        }

        @Override
        public void onAdDisplayed() {
            log("onAdDisplayed");
        }

        @Override
        public void onAdDisplayFailed(String adUnitId, String error) {
            log("onAdDisplayFailed:" + error);
            adPlaying = false;
            loadAd();
        }

        @Override
        public void onAdClosed() {
            log("onAdClosed");
            adPlaying = false;
            // Tells the game side through CallBridge that the open ad closed, before the reload
            // starts.
            CallBridge.SendOpenAdClosed();
            loadAd();
        }
    };


    public InterstitialOpenAd(Activity activity, String maxId) {
        super(activity);
        log("max id:" + maxId);
        adHelper = OxInterstitialAdHelper.createAd(activity, maxId);
        adHelper.setReloadAfterFailed(true);
        adHelper.setAdListener(adListener);
        // Loading starts at construction, so an ad can be ready by the first resume.
        loadAd();
    }

    private void showAd() {
        adHelper.showAd("openAd");
    }

    private void loadAd() {
        log("loadAd");
        adHelper.loadAd();
    }

    private View createLoadingView() {
        final Activity activity = activityRef.get();
        if (activity == null) return null;
        // The manifest meta-data entry "openad.loading" holds a layout resource id; 0, whether
        // absent or unset, means the ad is shown with no overlay.
        int layoutId = getMetaInt(activity, "openad.loading");
        if (layoutId == 0) {
            return null;
        }
        try {
            View view = LayoutInflater.from(activity).inflate(layoutId, null);
            FrameLayout.LayoutParams params
                    = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            // Adding the view to the decor view with MATCH_PARENT makes it cover the whole window
            // above the activity content.
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(view, params);
            return view;
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Override
    protected void showIfReady() {
        // Guards against a call that arrives before the constructor has assigned the helper.
        if (adHelper == null) {
            log("not initialized yet");
            return;
        }
        if (adHelper.isReady()) {
            View loadingView = createLoadingView();

            // show loading 1 sec before show ad
            handler.postDelayed(this::showAd, 1000);

            // The overlay is removed at 1500 ms, 500 ms after showAd runs, so it stays up while
            // the ad appears; a null overlay means nothing to remove.
            handler.postDelayed(() -> {
                if (loadingView != null) {
                    ViewGroup parent = (ViewGroup) loadingView.getParent();
                    parent.removeView(loadingView);
                }
            }, 1500);
            // Set now, not on display, so checkRestriction reports AD_PLAYING during the
            // one-second delay as well.
            adPlaying = true;
        } else {
            log("AD not ready");

            // Reports the unavailable ad to the helper under the same "openAd" placement that
            // showAd uses.
            adHelper.onClientShowingLimitation(
                    "openAd",
                    "Ad Not Ready"
            );
        }
    }

}
