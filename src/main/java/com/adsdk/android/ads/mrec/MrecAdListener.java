package com.adsdk.android.ads.mrec;

import com.adsdk.internal.AdEventListener;

/**
 * MRec 广告相关的回调监听，包括广告加载、展示以及展开、收起等回调
 */
public abstract class MrecAdListener extends AdEventListener {
    /**
     * 广告展开
     */
    public void onAdExpanded(){}

    /**
     * 广告收起
     */
    public void onAdCollapsed(){}
}
