/*
 * Sets up the Amazon ad SDK for MAX mediation and requests banner bids from it. The app id and
 * banner slot id are read from manifest meta-data through AppMetaData. Both entry points return
 * without doing anything when their id is missing or empty.
 */
package ads.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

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

public class AmazonAds {

    private static String getAppId(Context context) {
        // Meta-data values may be numeric, so the raw object is turned into a string; a missing
        // key gives null.
        Object appId = AppMetaData.getMetaData(context, "aps.appid");
        return appId == null ? null : String.valueOf(appId);
    }

    private static String getBannerSlotId(Context context) {
        Object slotId = AppMetaData.getMetaData(context, "aps.banner.slotid");
        return slotId == null ? null : String.valueOf(slotId);
    }

    public static void initialize(Activity activity) {
        String appId = getAppId(activity);
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        // Registers with the app id, then declares MAX as the mediating network and allows MRAID
        // 1.0 to 3.0 under the custom policy.
        AdRegistration.getInstance(appId, activity);
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
    }

    public static void loadBanner(Context context, final BidListener listener) {
        String slotId = getBannerSlotId(context);
        if (TextUtils.isEmpty(slotId)) {
            return;
        }
        // Tablets request the leaderboard format and phones the banner format. That format's width
        // and height are paired with the slot id as the only requested size.
        MaxAdFormat adFormat = AppLovinSdkUtils.isTablet(context) ? MaxAdFormat.LEADER: MaxAdFormat.BANNER;
        AppLovinSdkUtils.Size size = adFormat.getSize();
        DTBAdSize dtbAdSize = new DTBAdSize(size.getWidth(), size.getHeight(), slotId);
        DTBAdRequest dtbAdRequest = new DTBAdRequest();
        dtbAdRequest.setSizes(dtbAdSize);
        // Both outcomes are passed to the listener unchanged; a null listener is allowed and
        // simply receives nothing.
        dtbAdRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                if (listener != null) {
                    listener.onFailure(adError);
                }
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                if (listener != null) {
                    listener.onSuccess(dtbAdResponse);
                }
            }
        });
    }

    public interface BidListener {
        void onFailure(AdError adError);

        void onSuccess(DTBAdResponse adResponse);
    }
}
