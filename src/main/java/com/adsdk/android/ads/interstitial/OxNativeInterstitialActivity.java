/*
 * Shows a native ad full-screen, with a 5-second countdown in the top-right corner that turns into
 * a close control only when it finishes. The ad view and its handle arrive through static fields,
 * so setNativeAdView and setNativeAd must be called before the activity starts. onCreate adds the
 * ad view first and the countdown after it, so the countdown draws on top. onDestroy tells the
 * handle the interstitial is gone, clears it and lets go of the ad view.
 */
package com.adsdk.android.ads.interstitial;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.adsdk.internal.CountdownSkipView;
import com.adsdk.internal.NativeAdHandle;
import com.prilaren.core.R;

public class OxNativeInterstitialActivity extends Activity {

    public FrameLayout rootLayout;
    public CountdownSkipView countdownView;
    /**
     * Static, so the code that starts the activity can hand over the handle; every instance shares
     * it, and onDestroy sets it back to null.
     */
    public static NativeAdHandle nativeAd;
    /**
     * Added to rootLayout in addNativeAdView and taken out again in onDestroy, since Android's
     * addView throws if the view still has another parent (a recreated activity adds it again).
     */
    public static View nativeAdView;

    /**
     * Runs only from the countdown-finished listener, so tapping the view has no effect until the
     * 5 seconds are up; after that, a tap finishes the activity.
     */
    private void setupSkipButton() {
        countdownView.setOnSkipClickListener(this::closeActivity);
    }

    public static void setNativeAdView(View view) {
        nativeAdView = view;
    }

    public final void setupCountdown() {
        // 45 dp square; at density 2.0 this is 90 × 90 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dpToPx(45), dpToPx(45));
        params.gravity = Gravity.TOP | Gravity.END; // 确保在顶部右侧
        // Margins are left 0, top 25 dp, right 14 dp, bottom 0, which keeps the control clear of
        // the top-right edge.
        params.setMargins(0, dpToPx(25), dpToPx(14), 0); // 添加边距

        countdownView = new CountdownSkipView(this);
        countdownView.setLayoutParams(params);
        countdownView.setTotalSeconds(5);
        countdownView.setTextSize(spToPx(16)); // 设置字体大小
        countdownView.setIconSize(dpToPx(18)); // 设置图标大小
        countdownView.setProgressColor(Color.parseColor("#e67e22")); // 设置进度颜色
        countdownView.setBackgroundColor(Color.parseColor("#33000000")); // 设置半透明背景
        countdownView.setTextColor(Color.WHITE);
        countdownView.setIconColor(Color.WHITE);
        // Hooking up the skip action here, and not straight away, is what makes the ad unskippable
        // until the countdown ends.
        countdownView.setOnCountdownFinishedListener(this::setupSkipButton);
        countdownView.start();
    }

    public final void closeActivity(){
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window calls come before setContentView; requestWindowFeature throws if it is
        // called after content has been set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ox_native_interstitial);
        rootLayout = findViewById(R.id.root_view);

        // 清除现有视图（如果有）
        rootLayout.removeAllViews();
        // Views are added in this order: the ad view, then the countdown in setupCountdown, then
        // the countdown is attached. FrameLayout draws later children on top.
        rootLayout.setVisibility(View.VISIBLE);

        addNativeAdView();

        setupCountdown();

        rootLayout.addView(countdownView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handle may never have been set, so it is only notified when present; the null
        // assignment then runs either way.
        if (nativeAd != null) {
            nativeAd.onInterstitialDestroyed();
        }
        nativeAd = null; // 清空静态变量
        rootLayout.removeView(nativeAdView);
    }

    public static void setNativeAd(NativeAdHandle ad) {
        nativeAd = ad;
    }

    public final void addNativeAdView() {
        // With no view set, the activity shows only the countdown over the empty root.
        if (nativeAdView != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            params.gravity = Gravity.CENTER;
            rootLayout.addView(nativeAdView, params);
        }
    }

    public final int dpToPx(int dp) {
        // dp times screen density, rounded; for example 45 dp at density 2.75 gives 123.75, which
        // rounds to 124 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public final int spToPx(int sp) {
        // scaledDensity includes the user's font scale; for example 16 sp at density 2.0 with font
        // scale 1.15 gives 36.8, which rounds to 37 px.
        return Math.round(sp * getResources().getDisplayMetrics().scaledDensity);
    }
}
