package com.adsdk.android.ads.nativead;

import com.adsdk.internal.AdEventListener;

/**
 * 信息流广告相关的广告加载、展示等相关的回调监听
 */
public abstract class NativeAdListener extends AdEventListener {

}
