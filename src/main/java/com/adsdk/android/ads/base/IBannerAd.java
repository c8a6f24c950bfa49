/*
 * Banner ad contract: show into a container view, optionally by placement name, start or stop
 * auto-refresh, and hide.
 */
package com.adsdk.android.ads.base;

import android.view.ViewGroup;

import com.adsdk.core.IAd;

public interface IBannerAd extends IAd {

  void showAd(ViewGroup adContainerView);

  void startAutoRefresh();

  void stopAutoRefresh();

  @Override
  void hidAd();

  /**
   * 根据位置名称，展示Banner
   *
   * @param adContainerView 容纳广告的控件
   * @param placementName 广告位名称
   */
  void showAd(ViewGroup adContainerView, String placementName);
}
