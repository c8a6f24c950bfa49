/*
 * A lazily created singleton that forwards events, ad revenue and attribution queries to
 * OxAdjustPlugin.INSTANCE. Every call catches Throwable, so plugin failures, Errors included, are
 * logged and never reach the caller. In that case the attribution getters return null.
 */
package com.adsdk.android.ads.events;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.core.AdLog;
import com.adsdk.oxadjustplugin.OxAdjustPlugin;

public class OxAdjustEventTracker {

  /**
   * Double-checked locking needs this field to be volatile so other threads never see a half-built
   * instance. The field is also public, so outside code can replace it.
   */
  public static volatile OxAdjustEventTracker instance;

  public static OxAdjustEventTracker getInstance() {
    if (instance == null) {
      synchronized (OxAdjustEventTracker.class) {
        if (instance == null) {
          instance = new OxAdjustEventTracker();
        }
      }
    }
    return instance;
  }

  public void trackEvent(@NonNull String eventName, @Nullable Bundle eventValue) {
    AdLog.d("trackEvent eventName : " + eventName);
    try {
      OxAdjustPlugin.INSTANCE.trackEvent(eventName, eventValue);
    } catch (Throwable e) {
      AdLog.e("Internal error in OxAdjustPlugin：" + e);
    }
  }

  public void trackAdRevenue(@NonNull String eventName, @Nullable Bundle eventValue) {
    AdLog.d("trackAdRevenue");
    try {
      OxAdjustPlugin.INSTANCE.trackAdRevenue(eventName, eventValue);
    } catch (Throwable e) {
      AdLog.e("Internal error in OxAdjustPlugin：" + e);
    }
  }

  /**
   * Returns null when the plugin throws, so callers cannot tell a failure from the plugin's own
   * result without null-checking.
   */
  public String getAdidByAttribution() {
    AdLog.d("getAdidByAttribution");
    try {
      return OxAdjustPlugin.INSTANCE.getAdidByAttribution();
    } catch (Throwable e) {
      AdLog.e("Internal error in OxAdjustPlugin：" + e);
    }
    return null;
  }

  public String getCampaignByAttribution() {
    AdLog.d("getCampaignByAttribution");
    try {
      return OxAdjustPlugin.INSTANCE.getCampaignByAttribution();
    } catch (Throwable e) {
      AdLog.e("Internal error in OxAdjustPlugin：" + e);
    }
    return null;
  }

  public String getNetworkByAttribution() {
    AdLog.d("getNetworkByAttribution");
    try {
      return OxAdjustPlugin.INSTANCE.getNetworkByAttribution();
    } catch (Throwable e) {
      AdLog.e("Internal error in OxAdjustPlugin：" + e);
    }
    return null;
  }
}
