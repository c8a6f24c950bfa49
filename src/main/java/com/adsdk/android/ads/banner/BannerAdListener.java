package com.adsdk.android.ads.banner;

import com.adsdk.internal.AdEventListener;

/**
 * Adds optional banner expand and collapse callbacks that do nothing unless overridden.
 */
public abstract class BannerAdListener extends AdEventListener {

  public void onAdExpanded() {

  }

  public void onAdCollapsed() {

  }
}
