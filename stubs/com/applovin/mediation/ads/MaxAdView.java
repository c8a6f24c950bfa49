// Stand-in for AppLovin's banner/MREC view: a plain coloured box with the ad unit's name. A load
// answers on the main looper (no network: load failed with MaxError.NO_NETWORK); once loaded and
// on screen it reports displayed and its revenue; a tap reports a click; with auto refresh on it
// loads again every 30 s while on screen.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

import stubsupport.AdStandIn;

public class MaxAdView extends FrameLayout {
    private static final long REFRESH_MILLIS = 30_000;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String placement;
    private boolean autoRefresh = true;
    private boolean destroyed;
    private LoadedMaxAd loadedAd;
    private boolean displayed;
    private long loads;
    private final Runnable refresh = this::loadAd;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
        setBackgroundColor(Color.rgb(250, 200, 40));
        TextView label = new TextView(context);
        label.setText("Ad " + adUnitId);
        label.setTextColor(Color.BLACK);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (loadedAd != null && listener != null) {
                listener.onAdClicked(loadedAd);
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Stored only, so no key changes behaviour here, whereas MAX acts on keys such as
     * adaptive_banner.
     */
    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public String getExtraParameter(String key) {
        return extraParameters.get(key);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public Object getLocalExtraParameter(String key) {
        return localExtraParameters.get(key);
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        scheduleRefresh();
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        removeCallbacks(refresh);
    }

    public void loadAd() {
        removeCallbacks(refresh);
        long loadNumber = ++loads;
        AdStandIn.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (!AdStandIn.isOnline(getContext())) {
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_NETWORK, "No network connection"));
                return;
            }
            loadedAd = new LoadedMaxAd(adUnitId, format, placement, loadNumber);
            displayed = false;
            listener.onAdLoaded(loadedAd);
            reportDisplayed();
            scheduleRefresh();
        });
    }

    public void destroy() {
        destroyed = true;
        removeCallbacks(refresh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(this::reportDisplayed);
        scheduleRefresh();
    }

    private void reportDisplayed() {
        if (loadedAd == null || displayed || !isAttachedToWindow() || getVisibility() != VISIBLE) {
            return;
        }
        displayed = true;
        // This stub calls onAdDisplayed for a banner or MREC, whereas MAX reserves it for
        // full-screen ads and does not call it for ad views.
        listener.onAdDisplayed(loadedAd);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(loadedAd);
        }
    }

    private void scheduleRefresh() {
        removeCallbacks(refresh);
        if (autoRefresh && loadedAd != null && !destroyed && isAttachedToWindow()) {
            postDelayed(refresh, REFRESH_MILLIS);
        }
    }
}
