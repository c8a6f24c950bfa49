// Stand-in for AdMob's banner view: a plain coloured box with the ad unit's name. A load answers
// on the main looper (no network: failed with the network error); once loaded, on screen and not
// paused it reports its impression and paid value; a tap reports a click and the ad opening.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import stubsupport.AdStandIn;

/**
 * Loading, resuming and attaching to a window each call reportImpression, which reports one
 * impression and one paid value per load, and only once the view is loaded, attached, visible and
 * not paused.
 */
public class AdView extends FrameLayout {
    private final TextView label;
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private ResponseInfo responseInfo;
    private boolean impressionReported;
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(120, 200, 250));
        label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (responseInfo != null && adListener != null) {
                adListener.onAdClicked();
                adListener.onAdOpened();
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        label.setText("Ad " + adUnitId);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener paidListener) {
        this.paidListener = paidListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        AdStandIn.post(() -> {
            // With no listener set, or after destroy, this stub drops the load and keeps no ad,
            // while AdMob loads whether or not a listener is set.
            if (destroyed || adListener == null) {
                return;
            }
            if (!AdStandIn.isOnline(getContext())) {
                adListener.onAdFailedToLoad(LoadAdError.noNetwork());
                return;
            }
            responseInfo = new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter");
            impressionReported = false;
            adListener.onAdLoaded();
            reportImpression();
        });
    }

    public void resume() {
        paused = false;
        reportImpression();
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(this::reportImpression);
    }

    private void reportImpression() {
        if (responseInfo == null || impressionReported || paused || !isAttachedToWindow() || getVisibility() != VISIBLE) {
            return;
        }
        impressionReported = true;
        adListener.onAdImpression();
        if (paidListener != null) {
            paidListener.onPaidEvent(AdValue.ofImpression());
        }
    }
}
