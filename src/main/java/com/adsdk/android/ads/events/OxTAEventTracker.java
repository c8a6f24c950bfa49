/*
 * A lazily created singleton that forwards events to OxTAPlugin, but only while OxAdSdkManager
 * allows TA logging.
 */
package com.adsdk.android.ads.events;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.core.AdLog;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.oxtaplugin.OxTAPlugin;

public class OxTAEventTracker {

  public static volatile OxTAEventTracker instance;

  public static OxTAEventTracker getInstance() {
    if (instance == null) {
      synchronized (OxTAEventTracker.class) {
        if (instance == null) {
          instance = new OxTAEventTracker();
        }
      }
    }
    return instance;
  }

  public void trackEvent(@NonNull String eventName, @Nullable Bundle eventValue) {
    try {
      // The flag is read on every call, so changing it takes effect at once. It sits inside the
      // try, so an exception from the check is logged too.
      if(!OxAdSdkManager.getInstance().isLogTaEvent()){
        return;
      }
      OxTAPlugin.INSTANCE.trackEvent(OxAdSdkManager.getInstance().getContext(), eventName, eventValue);
    } catch (Throwable e) {
      AdLog.e("Internal error in OxTAPlugin:" + e);
    }
  }
}
