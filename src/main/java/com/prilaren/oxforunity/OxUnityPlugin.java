/*
 * Exposes the ad manager as static methods that take only primitives, strings and a token object,
 * so callers never need an instance of this class. Each method except getPlatform fetches the
 * OxUnityAdManager singleton through getInstance and passes its arguments on, returning the
 * manager's result where there is one. The class has no fields and adds no state of its own.
 * Consent, targeting values, per-unit extra parameters, and the load, show, hide, destroy and
 * ready calls for banners, MRecs, interstitials and rewarded ads all go to the manager.
 */
package com.prilaren.oxforunity;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdjustTokens;

public class OxUnityPlugin {

    public static void setHasUserConsent(boolean hasUserConsent) {
        OxUnityAdManager.getInstance().setHasUserConsent(hasUserConsent);
    }

    public static boolean shouldShowConsentDialog() {
        return OxUnityAdManager.getInstance().shouldShowConsentDialog();
    }

    public static void setMute(boolean mute) {
        OxUnityAdManager.getInstance().setMute(mute);
    }

    public static void setExtraParameter(final String key, final String value) {
        OxUnityAdManager.getInstance().setExtraParameter(key, value);
    }

    public static void setDayCountSinceInstall(int value) {
        OxUnityAdManager.getInstance().setDayCountSinceInstall(value);
    }

    public static void setDaysOfNewUser(int value) {
        OxUnityAdManager.getInstance().setDaysOfNewUser(value);
    }

    public static void setGameLevel(int value) {
        OxUnityAdManager.getInstance().setGameLevel(value);
    }

    public static void setDepthUserLevel(int value) {
        OxUnityAdManager.getInstance().setDepthUserLevel(value);
    }

    public static void setEventLevel(int value) {
        OxUnityAdManager.getInstance().setEventLevel(value);
    }

    public static void setUserId(final String userId) {
        OxUnityAdManager.getInstance().setUserId(userId);
    }

    /**
     * The annotation limits allowedKeywordType to 0 through 0x3f, which is 63 or six bits, but
     * only lint checks it; at run time any int is passed on unchanged.
     */
    public static void setAllowedKeywordType(@IntRange(from = 0x0, to = 0x3f) int allowedKeywordType) {
        OxUnityAdManager.getInstance().setAllowedKeywordType(allowedKeywordType);
    }

    /**
     * The public name differs from the manager's: this goes to enableDebug, and isAdLogEnabled
     * below reads back isDebugEnabled.
     */
    public static void enableAdLog(boolean enableAdLog){
        OxUnityAdManager.getInstance().enableDebug(enableAdLog);
    }

    public static boolean isAdLogEnabled() {
        return OxUnityAdManager.getInstance().isDebugEnabled();
    }

    public static void setUacCampaign(@Nullable String campaignName){
        OxUnityAdManager.getInstance().setUacCampaign(campaignName);
    }

    /**
     * Packs the six separate doubles into one array in argument order, so value1 lands at index 0
     * and value6 at index 5, because the public signature takes only primitives while
     * setTopValuesConfig takes an array.
     */
    public static void setTopValues(double value1, double value2, double value3, double value4, double value5, double value6) {
        double[] arr = new double[] {value1, value2, value3, value4, value5, value6};
        OxUnityAdManager.getInstance().setTopValuesConfig(arr);
    }

    /**
     * The four ForMax setters share one shape: adUnitId and key are required, value may be null,
     * and each goes to its own format's manager method; the MRec one calls setMrecExtraParameters.
     */
    public static void setRewardedExtraParametersForMax(@NonNull String adUnitId, @NonNull String key, @Nullable String value){
        OxUnityAdManager.getInstance().setRewardedExtraParameters(adUnitId, key, value);
    }

    public static void setInterstitialExtraParametersForMax(@NonNull String adUnitId, @NonNull String key, @Nullable String value){
        OxUnityAdManager.getInstance().setInterstitialExtraParameters(adUnitId, key, value);
    }

    public static void setBannerExtraParametersForMax(@NonNull String adUnitId, @NonNull String key, @Nullable String value){
        OxUnityAdManager.getInstance().setBannerExtraParameters(adUnitId, key, value);
    }

    public static void setMRecExtraParametersForMax(@NonNull String adUnitId, @NonNull String key, @Nullable String value){
        OxUnityAdManager.getInstance().setMrecExtraParameters(adUnitId, key, value);
    }

    public static void showConsentDialog() {
        OxUnityAdManager.getInstance().showConsentDialog();
    }

    /**
     * The int platform code is passed through as given. setDefaultMediationPlatform takes the same
     * kind of code, and getPlatform reads the current one back.
     */
    public static void switchMediationPlatform(int platform) {
        OxUnityAdManager.getInstance().switchMediationPlatform(platform);
    }

    public static double getLtAdValue() {
        return OxUnityAdManager.getInstance().getLtAdValue();
    }

    public static void setAdLtvMedium(double value) {
        OxUnityAdManager.getInstance().setAdLtvMedium(value);
    }

    public static void setAdLtvHigh(double value) {
        OxUnityAdManager.getInstance().setAdLtvHigh(value);
    }

    /**
     * Set the token of OxAdjust
     */
    public static void setAdjustTokens(@NonNull OxAdjustTokens oxAdjustTokens) {
        OxUnityAdManager.getInstance().setAdjustTokens(oxAdjustTokens);
    }

    /**
     * This is the only method here that does not use getInstance; it calls the static
     * getCurrentMediationPlatform on the manager class.
     */
    public static int getPlatform() {
        return OxUnityAdManager.getCurrentMediationPlatform();
    }

    /**
     * Hands psid to the manager's doNothing method; this class keeps no copy of it.
     */
    public static void setPangleId(String psid) {
        OxUnityAdManager.getInstance().doNothing(psid);
    }

    public static int getFrequencyOfEvent(int eventKey) {
        return OxUnityAdManager.getInstance().getFrequencyOfEvent(eventKey);
    }

    /**
     * Goes to notifyClientShowingLimitation under a different name; adUnitId may be null, while
     * the type and reason are required.
     */
    public static void reportShowAdLimitedByClient(@NonNull String adUnitType, @Nullable String adUnitId, @NonNull String reason) {
        OxUnityAdManager.getInstance().notifyClientShowingLimitation(adUnitType, adUnitId, reason);
    }

    public static void initializeSdk() {
        OxUnityAdManager.getInstance().initializeSdk();
    }

    public static String getSdkVersion() {
        return OxUnityAdManager.getInstance().getSdkVersion();
    }

    public static void showMediationDebugger() {
        OxUnityAdManager.getInstance().showMediationDebugger();
    }

    public static void setDefaultMediationPlatform(int platform) {
        OxUnityAdManager.getInstance().setDefaultMediationPlatform(platform);
    }

    /**
     * Banners and MRecs take an adFormatCode only on load, not on show. The nullable
     * adConfiguration string is passed through unchanged to both load and show.
     */
    public static void loadBanner(@NonNull String adUnitId, int adFormatCode, @Nullable String adConfiguration) {
        OxUnityAdManager.getInstance().loadBanner(adUnitId, adFormatCode, adConfiguration);
    }

    public static void loadMRec(@NonNull String adUnitId, int adFormatCode, @Nullable String adConfiguration) {
        OxUnityAdManager.getInstance().loadMrec(adUnitId, adFormatCode, adConfiguration);
    }

    public static void showBanner(@NonNull String adUnitId, @Nullable String adConfiguration) {
        OxUnityAdManager.getInstance().showBanner(adUnitId, adConfiguration);
    }

    public static void showMRec(@NonNull String adUnitId, @Nullable String adConfiguration) {
        OxUnityAdManager.getInstance().showMrec(adUnitId, adConfiguration);
    }

    /**
     * Hide and destroy take only the ad unit id, with no configuration string.
     */
    public static void hideBanner(@NonNull String adUnitId) {
        OxUnityAdManager.getInstance().hideBanner(adUnitId);
    }

    public static void hideMRec(@NonNull String adUnitId) {
        OxUnityAdManager.getInstance().hideMrec(adUnitId);
    }

    public static void destroyBanner(@NonNull String adUnitId) {
        OxUnityAdManager.getInstance().destroyBanner(adUnitId);
    }

    public static void destroyMRec(@NonNull String adUnitId) {
        OxUnityAdManager.getInstance().destroyMrec(adUnitId);
    }

    /**
     * Returns the manager's answer for this ad unit id as is; the MRec, interstitial and rewarded
     * checks below work the same way.
     */
    public static boolean isBannerReady(@NonNull String adUnitId) {
        return OxUnityAdManager.getInstance().isBannerReady(adUnitId);
    }

    public static boolean isMRecReady(@NonNull String adUnitId) {
        return OxUnityAdManager.getInstance().isMrecReady(adUnitId);
    }

    /**
     * The public names say enable, while the manager's say set: this goes to setBannerAutoRefresh,
     * and enableMRecAutoRefresh goes to setMrecAutoRefresh, with isEnabled passed as is.
     */
    public static void enableBannerAutoRefresh(@NonNull String adUnitId, boolean isEnabled) {
        OxUnityAdManager.getInstance().setBannerAutoRefresh(adUnitId, isEnabled);
    }

    public static void enableMRecAutoRefresh(@NonNull String adUnitId, boolean isEnabled) {
        OxUnityAdManager.getInstance().setMrecAutoRefresh(adUnitId, isEnabled);
    }

    /**
     * Sets a per-unit flag for one interstitial ad unit id; the rewarded variant below calls
     * setRewardedReloadAfterFailed.
     */
    public static void setInterstitialReloadAfterFailed(@NonNull String adUnitId, boolean canReload) {
        OxUnityAdManager.getInstance().setInterstitialReloadAfterFailed(adUnitId, canReload);
    }

    public static void setRVReloadAfterFailed(@NonNull String adUnitId, boolean canReload) {
        OxUnityAdManager.getInstance().setRewardedReloadAfterFailed(adUnitId, canReload);
    }

    /**
     * Load and show both accept an optional adConfiguration, while destroy and isInterstitialReady
     * take only the ad unit id.
     */
    public static void loadInterstitial(@NonNull String adUnitId, @Nullable String adConfiguration) {
        OxUnityAdManager.getInstance().loadInterstitial(adUnitId, adConfiguration);
    }

    public static void showInterstitial(@NonNull String adUnitId, @Nullable String adConfiguration) {
        OxUnityAdManager.getInstance().showInterstitial(adUnitId, adConfiguration);
    }

    public static void destroyInterstitial(@NonNull String adUnitId) {
        OxUnityAdManager.getInstance().destroyInterstitial(adUnitId);
    }

    public static boolean isInterstitialReady(@NonNull String adUnitId) {
        return OxUnityAdManager.getInstance().isInterstitialReady(adUnitId);
    }

    /**
     * The Rv methods are the rewarded counterparts of the interstitial ones and map to
     * loadRewarded, showRewarded, destroyRewarded and isRewardedReady.
     */
    public static void loadRv(@NonNull String adUnitId, @Nullable String adConfiguration) {
        OxUnityAdManager.getInstance().loadRewarded(adUnitId, adConfiguration);
    }

    public static void showRv(@NonNull String adUnitId, @Nullable String adConfiguration) {
        OxUnityAdManager.getInstance().showRewarded(adUnitId, adConfiguration);
    }

    public static void destroyRv(@NonNull String adUnitId) {
        OxUnityAdManager.getInstance().destroyRewarded(adUnitId);
    }

    public static boolean isRvReady(@NonNull String adUnitId) {
        return OxUnityAdManager.getInstance().isRewardedReady(adUnitId);
    }
}
