/*
 * Implements a Google Mobile Ads mediation adapter that reports immediate initialisation success
 * and hands each ad format's load to a matching loader from com.adsdk.internal. Each load method
 * builds the loader from the configuration and callback, calls load(), and then stores it in that
 * format's field, so a later request of the same format replaces the stored reference. Both
 * version methods derive their result from MobileAds.getVersion(), with the adapter version adding
 * extra components and folding them into the micro number.
 */
package com.adsdk.customadapters.admob.admob2admob

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import com.adsdk.internal.BannerAdLoader
import com.adsdk.internal.InterstitialAdLoader
import com.adsdk.internal.NativeAdLoader
import com.adsdk.internal.RewardedAdLoader
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.mediation.VersionInfo

/**
 * Keep stops code shrinking from removing or renaming the class, since the mediation SDK finds
 * adapters by class name.
 */
@Keep
open class AdmobMediationAdapter: Adapter() {

    companion object {
        const val TAG = "AdmobMediationAdapter"
    }

    /**
     * Each field holds the loader from the most recent request of its format, which keeps it
     * reachable after the load method returns.
     */
    private var bannerAdLoader: BannerAdLoader? = null
    private var interstitialAdLoader: InterstitialAdLoader? = null
    private var nativeAdLoader: NativeAdLoader? = null
    private var rewardedAdLoader: RewardedAdLoader? = null

    // This helper method is needed to convert the SDK version to the adapter version,
    // because com.google.android.gms.ads.VersionInfo and com.google.android.gms.ads.mediation.VersionInfo
    // have the same fields but aren't the same class.
    private fun toAdapterVersion(version: com.google.android.gms.ads.VersionInfo): com.google.android.gms.ads.mediation.VersionInfo {
        return com.google.android.gms.ads.mediation.VersionInfo(
            version.majorVersion,
            version.minorVersion,
            version.microVersion
        )
    }

    /**
     * Reports success at once without reading context or configurations, so the mediation SDK
     * treats the adapter as ready straight away.
     */
    override fun initialize(
        context: Context,
        initCompleteCallback: InitializationCompleteCallback,
        configurations: List<MediationConfiguration>
    ) {
        Log.d(TAG, "initialize")
        initCompleteCallback.onInitializationSucceeded()
    }

    override fun loadBannerAd(
        adConfiguration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        // load() runs before the field is assigned, so if load throws, the field keeps the
        // previous loader.
        BannerAdLoader(adConfiguration, callback).also {
            it.load()
            bannerAdLoader = it
        }
    }

    override fun loadInterstitialAd(
        adConfiguration: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        InterstitialAdLoader(adConfiguration, callback).also {
            it.load()
            interstitialAdLoader = it
        }
    }

    override fun loadNativeAd(
        adConfiguration: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
    ) {
        NativeAdLoader(adConfiguration, callback).also {
            it.load()
            nativeAdLoader = it
        }
    }

    override fun loadRewardedAd(
        adConfiguration: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        RewardedAdLoader(adConfiguration, callback).also {
            it.load()
            rewardedAdLoader = it
        }
    }

    /**
     * Converts the SDK's own version type into the mediation VersionInfo that this override must
     * return.
     */
    override fun getSDKVersionInfo(): com.google.android.gms.ads.mediation.VersionInfo {
        return toAdapterVersion(MobileAds.getVersion())
    }

    override fun getVersionInfo(): com.google.android.gms.ads.mediation.VersionInfo {
        val versionString = "${sdkVersionInfo}.0"
        // dropLastWhile removes empty trailing pieces, such as the one left when the string ends
        // in a dot, before the parts are counted.
        val splits = versionString.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Fewer than four parts means the SDK version string had fewer than three dot-separated
        // numbers. The method then logs a warning and reports 0.0.0.
        if (splits.size < 4) {
            val error: String = java.lang.String.format(
                "Unexpected adapter version format: %s. "
                        + "Returning 0.0.0 for adapter version.",
                versionString
            )
            Log.w(TAG, error)
            return toAdapterVersion(com.google.android.gms.ads.VersionInfo(0, 0, 0))
        }
        // toInt throws NumberFormatException on any non-numeric part, and nothing here catches it.
        val major: Int = splits[0].toInt()
        val minor: Int = splits[1].toInt()
        val micro = splits[2].toInt() * 100 + splits[3].toInt()
        // A fifth component, if present, is folded into the micro version
        val fullMicro = if (splits.size >= 5) micro * 100 + splits[4].toInt() else micro
        return toAdapterVersion(com.google.android.gms.ads.VersionInfo(major, minor, fullMicro))
    }
}
