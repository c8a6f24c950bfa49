/*
 * Bridges manifest meta-data to Amazon's APS bidding SDK for AppLovin MAX mediation. init
 * registers the SDK on the UI thread and sets the shared initialized flag only when an app id is
 * declared. Each resolve method then reads one slot id into a static field, and the matching load
 * method builds a DTBAdRequest from that field. Bid results are forwarded through BidListener, so
 * a format's slot must be resolved before it is loaded.
 */
package com.adsdk.android.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdkUtils;

import ads.analytics.AppMetaData;

public class ApsAdHelper {
    private static String mrecSlotId;
    private static String bannerSlotId;
    private static String interstitialSlotId;
    private static String rewardedSlotId;
    /**
     * Becomes true only after an app id is found; the four resolve methods return false until
     * then.
     */
    private static boolean initialized;

    public static void init(@NonNull final Activity activity) {
        // If called off the UI thread, this returns before registration runs, so a resolve call
        // made straight afterwards can still see initialized as false.
        activity.runOnUiThread(() -> initAps(activity));
    }

    private static void initAps(@NonNull Activity activity) {
        String appId = getAppId(activity);
        // With no aps.appid meta-data the SDK is never registered and initialized stays false.
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        // Set before the registration calls below, so a resolve call can succeed as soon as an app
        // id exists.
        initialized = true;
        AdRegistration.getInstance(appId, activity);
        // Marks the APS bids as going to AppLovin MAX mediation.
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        // Declares that MRAID creatives of versions 1.0 through 3.0 can be rendered, under the
        // custom MRAID policy.
        AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
    }

    /**
     * All four resolve methods follow the same pattern: false before init; otherwise the meta-data
     * value replaces the stored slot id, even when it is null, and true means it is non-empty.
     */
    public static boolean resolveMrecSlot(Context context) {
        if (!initialized) {
            return false;
        }

        mrecSlotId = getManifestValue(context, "aps.mrec.slotid");
        return !TextUtils.isEmpty(mrecSlotId);
    }

    public static boolean resolveBannerSlot(Context context) {
        if (!initialized) {
            return false;
        }

        bannerSlotId = getManifestValue(context, "aps.banner.slotid");
        return !TextUtils.isEmpty(bannerSlotId);
    }

    public static boolean resolveInterstitialSlot(Context context) {
        if (!initialized) {
            return false;
        }

        interstitialSlotId = getManifestValue(context, "aps.interstitial.slotid");
        return !TextUtils.isEmpty(interstitialSlotId);
    }

    public static boolean resolveRewardedSlot(Context context) {
        if (!initialized) {
            return false;
        }

        rewardedSlotId = getManifestValue(context, "aps.rewarded.slotid");
        return !TextUtils.isEmpty(rewardedSlotId);
    }

    public static void loadBannerAd(Context context, BidListener callback) {
        MaxAdFormat adFormat;
        // Tablets get the leaderboard format and phones the standard banner, so the APS size
        // matches the MAX slot that will show it.
        if (AppLovinSdkUtils.isTablet(context)) {
            adFormat = MaxAdFormat.LEADER;
        } else {
            adFormat = MaxAdFormat.BANNER;
        }

        AppLovinSdkUtils.Size size = adFormat.getSize();
        // Uses whatever resolveBannerSlot last stored; it is still null if that was never called.
        DTBAdSize dtbAdSize = new DTBAdSize(size.getWidth(), size.getHeight(), bannerSlotId);
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(dtbAdSize);
        // The listener may be null, in which case the bid result is dropped; the same forwarding
        // is used by all four load methods.
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                if (callback != null) {
                    callback.onFailure(adError);
                }
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                if (callback != null) {
                    callback.onSuccess(dtbAdResponse);
                }
            }
        });
    }

    public static void loadInterstitialAd(Context context, BidListener callback) {
        DTBAdSize dtbAdSize;
        // The style comes from aps.interstitial.style; for example a value of 2 selects the
        // 320x480 video size, and 1 selects the display interstitial.
        int interstitialStyle = requireInterstitialStyle(context);
        if (interstitialStyle == 1) {
            dtbAdSize = new DTBAdSize.DTBInterstitialAdSize(interstitialSlotId);
        } else if (interstitialStyle == 2) {
            dtbAdSize = new DTBAdSize.DTBVideo(320, 480, interstitialSlotId);
        } else {
            // Any declared style other than 1 or 2 fails here instead of sending a request.
            throw new IllegalArgumentException("Unknown Aps Interstitial Style");
        }

        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(dtbAdSize);
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                if (callback != null) {
                    callback.onFailure(adError);
                }
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                if (callback != null) {
                    callback.onSuccess(dtbAdResponse);
                }
            }
        });
    }

    public static void loadRewardedAd(Context context, BidListener callback) {
        DTBAdRequest adLoader = new DTBAdRequest();
        // Rewarded requests always use the 320x480 video size, with no style setting.
        adLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, rewardedSlotId));
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                if (callback != null) {
                    callback.onFailure(adError);
                }
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                if (callback != null) {
                    callback.onSuccess(dtbAdResponse);
                }
            }
        });
    }

    public static void loadMrecAd(Context context, BidListener callback) {
        // MREC has a single fixed size, taken from the MAX format so both SDKs agree.
        MaxAdFormat adFormat = MaxAdFormat.MREC;
        AppLovinSdkUtils.Size size = adFormat.getSize();
        DTBAdSize dtbAdSize = new DTBAdSize(size.getWidth(), size.getHeight(), mrecSlotId);
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(dtbAdSize);
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                if (callback != null) {
                    callback.onFailure(adError);
                }
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                if (callback != null) {
                    callback.onSuccess(dtbAdResponse);
                }
            }
        });
    }

    private static int requireInterstitialStyle(Context context) {
        int interstitialStyle = getInterstitialStyle(context);
        // -1 is the marker getInterstitialStyle returns when the key is absent.
        if (interstitialStyle == -1) {
            throw new IllegalArgumentException("aps.interstitial.style must be declared in AndroidManifest.xml");
        }
        return interstitialStyle;
    }

    private static int getInterstitialStyle(Context context) {
        Object value = AppMetaData.getMetaData(context, "aps.interstitial.style");
        if (value == null) {
            return -1;
        }

        // Meta-data may be stored as an Integer or a String, so it is turned into text first;
        // non-numeric text makes parseInt throw NumberFormatException.
        return Integer.parseInt(String.valueOf(value));
    }

    private static String getAppId(Context context) {
        return getManifestValue(context, "aps.appid");
    }

    private static String getManifestValue(Context context, String name) {
        Object value = AppMetaData.getMetaData(context, name);
        if (value == null) {
            return null;
        }

        // String.valueOf lets numeric meta-data values, such as a slot id written as a number,
        // come back as text.
        return String.valueOf(value);
    }

    /**
     * Receives the outcome of one APS bid request: either the error or the response to pass on to
     * mediation.
     */
    public interface BidListener {
        void onFailure(@NonNull AdError adError);

        void onSuccess(@NonNull DTBAdResponse dtbAdResponse);
    }
}
