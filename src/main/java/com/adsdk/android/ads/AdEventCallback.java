/*
 * Contract the host app implements and registers through OxAdSdkManager.setAdEventCallback: it
 * receives tracked events and supplies user, value, campaign and token settings.
 */
package com.adsdk.android.ads;

import android.os.Bundle;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface AdEventCallback {
    void onTrackEvent(@NonNull String eventName, @Nullable Bundle args);

    /**
     * Lint annotation limits the returned value to 0 through 63 inclusive.
     */
    @IntRange(from = 0, to = 63)
    int getAllowedKeywordType();

    int getEventLevel();

    int getDayCountSinceInstall();

    int getDepthUserLevel();

    int getDaysOfNewUser();

    double getAdLtvHigh();

    double getAdLtvMedium();

    double[] getTopValuesConfig();

    String getUacCampaign();

    @NonNull
    OxAdjustTokens getAdjustTokens();
}
