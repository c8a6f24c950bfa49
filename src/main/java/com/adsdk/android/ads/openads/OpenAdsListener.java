package com.adsdk.android.ads.openads;

import com.adsdk.internal.AdEventListener;

/**
 * 开屏广告相关的广告加载、展示等相关的回调监听
 */
public abstract class OpenAdsListener extends AdEventListener {
}
