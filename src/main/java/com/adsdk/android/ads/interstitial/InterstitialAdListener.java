package com.adsdk.android.ads.interstitial;

import com.adsdk.internal.AdEventListener;

/**
 * 插屏相关的广告加载、展示等相关的回调监听
 */
public abstract class InterstitialAdListener extends AdEventListener {
}
