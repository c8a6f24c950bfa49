// Stand-in for Amazon APS's bid request (no bid server here): it answers on the main looper with a
// bid for its slots, or a network error when the device has no active network or APS has no app id.
package com.amazon.device.ads;

import java.util.Arrays;
import java.util.List;

import stubsupport.AdStandIn;

public class DTBAdRequest {
    private List<DTBAdSize> sizes;

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = Arrays.asList(sizes);
    }

    public void loadAd(DTBAdCallback callback) {
        AdStandIn.post(() -> {
            if (AdRegistration.getAppId() == null || !AdStandIn.isOnline(AdRegistration.getContext())) {
                callback.onFailure(new AdError(AdError.ErrorCode.NETWORK_ERROR, "No bid: network unavailable"));
            } else {
                callback.onSuccess(new DTBAdResponse(sizes));
            }
        });
    }
}
