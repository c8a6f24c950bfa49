/*
 * Forwards app events and ad revenue to Adjust, and exposes the Adjust advertising id, campaign
 * and network from a local attribution cache. Each attribution getter returns the cached value
 * when it is non-empty. Otherwise it asks Adjust asynchronously, saves a non-empty answer in
 * AttributionStore for later reads, and returns an empty string this time. trackEvent reads
 * event_type from the bundle and sends a custom event, an ad revenue record, or both. The custom
 * event's token comes from the SDK manager's token map.
 */
package com.adsdk.oxadjustplugin

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustEvent
import com.adsdk.android.ads.OxAdSdkManager
import attribution.AttributionStore

object OxAdjustPlugin {
    private const val PARAM_KEY_REVENUE = "revenue"
    private const val PARAM_KEY_CURRENCY = "currency"
    private const val PARAM_KEY_UNIT = "adUnitIdentifier"
    private const val PARAM_KEY_NETWORK = "networkName"
    private const val PARAM_KEY_PLACEMENT = "placement"

    private const val PARAM_KEY_AD_FORMAT = "ad_format"
    private const val PARAM_KEY_AD_UNIT_ID = "ad_unit_id"

    private const val PARAM_KEY_VALUE = "value"

    private const val AD_MEDIATION = "mediation"
    private const val ADJUST_EVENT_TYPE = "event_type"
    private const val PARAM_KEY_ADFORMAT = "adformat"
    private const val PARAM_KEY_AD_UNIT_IDENTIFIER = "adUnitIdentifier"

    var callback: Callback? = null

    val adidByAttribution: String
        get() {
            // Any exception, including one raised while fetching the manager's context, is printed
            // and the getter returns an empty string.
            try {
                val ctx: Context = OxAdSdkManager.getInstance().context
                val adidByAttribution: String? = AttributionStore.getInstance(ctx).getAdid()
                if (adidByAttribution != null && !TextUtils.isEmpty(adidByAttribution)) {
                    return adidByAttribution
                }
                // The callback runs later, so the id it stores is seen only by a following read.
                // The current call falls through and returns an empty string.
                Adjust.getAdid { s ->
                    if (s != null && !TextUtils.isEmpty(s)) {
                        AttributionStore.getInstance(ctx).setAdid(s)
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return ""
        }

    val campaignByAttribution: String
        get() {
            try {
                val ctx: Context = OxAdSdkManager.getInstance().context
                val cachedCampaign: String? = AttributionStore.getInstance(ctx).getCampaign()
                if (cachedCampaign != null && !TextUtils.isEmpty(cachedCampaign)) {
                    return cachedCampaign
                }
                // As with the id, a fetched campaign helps only later reads, and an empty or null
                // campaign is never cached.
                Adjust.getAttribution { attribution ->
                    val campaign = attribution.campaign
                    if (campaign != null && !TextUtils.isEmpty(campaign)) {
                        AttributionStore.getInstance(ctx).setCampaign(campaign)
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return ""
        }

    val networkByAttribution: String
        get() {
            try {
                val ctx: Context = OxAdSdkManager.getInstance().context
                val cachedNetwork: String? = AttributionStore.getInstance(ctx).getNetwork()
                if (cachedNetwork != null && !TextUtils.isEmpty(cachedNetwork)) {
                    return cachedNetwork
                }
                // This asks Adjust for attribution separately from the campaign getter, so calling
                // both can issue two requests.
                Adjust.getAttribution { attribution ->
                    val network = attribution.network
                    if (network != null && !TextUtils.isEmpty(network)) {
                        AttributionStore.getInstance(ctx).setNetwork(network)
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return ""
        }

    fun trackEvent(event: String, bundle: Bundle?) {
        // With no bundle, or a bundle without event_type, eventType is 0. That matches no branch,
        // so nothing is tracked.
        var eventType = 0
        var mediation = "Max"
        if (bundle != null) {
            eventType = bundle.getInt(ADJUST_EVENT_TYPE)
            // Mediation defaults to Max when the key is absent. Any value other than exactly "Max"
            // is later reported as AdMob revenue.
            mediation = bundle.getString(AD_MEDIATION, "Max")
        }
        when (eventType) {
            1 -> _trackEvent(event, bundle)
            2 -> _trackAdRevenue(mediation, bundle)
            // Type 3 sends the custom event and the revenue record from the same bundle.
            3 -> {
                _trackEvent(event, bundle)
                _trackAdRevenue(mediation, bundle)
            }
        }
    }

    fun trackAdRevenue(mediation: String, eventDetail: Bundle?) {
    }

    /**
     * The event is dropped silently when no token set exists or the map is empty. A warning is
     * logged only when the map exists but has no token for this event name.
     */
    private fun _trackEvent(eventName: String, bundle: Bundle?) {
        val adjustTokens = OxAdSdkManager.getInstance().adEventCallback.adjustTokens
        if (adjustTokens == null) return

        val adjustTokenMap = adjustTokens.adjustTokenMap
        if (adjustTokenMap.isEmpty()) return

        val adjustTokenString = adjustTokenMap[eventName]
        if (TextUtils.isEmpty(adjustTokenString)) {
            Log.w("OxAdSdk",
                "The token of event $eventName isn't provided.So it will not be tracked to Adjust")
            return
        }

        val event = AdjustEvent(adjustTokenString)
        if (bundle != null) {
            val keys = bundle.keySet()
            for (key in keys) {
                // Value and currency are left out of callback parameters. Every other key is
                // turned into a string by the template, so a null value becomes the text null,
                // which is non-empty and is still sent.
                if (key != PARAM_KEY_VALUE && key != PARAM_KEY_CURRENCY) {
                    val value = "${bundle[key]}"
                    if (!TextUtils.isEmpty(value))
                        event.addCallbackParameter(key, value)
                }
            }
        }
        Adjust.trackEvent(event)
    }

    private fun _trackAdRevenue(mediation: String, bundle: Bundle?) {
        // The source is applovin_max_sdk only when mediation is exactly "Max"; otherwise it is
        // admob_sdk.
        val adjustAdRevenue: AdjustAdRevenue = if (mediation == "Max") {
            AdjustAdRevenue("applovin_max_sdk")
        } else {
            AdjustAdRevenue("admob_sdk")
        }
        if (bundle != null) {
            // Revenue is set only when both keys are present. getDouble returns 0.0 if the revenue
            // entry is not stored as a double.
            if (bundle.containsKey(PARAM_KEY_REVENUE) && bundle.containsKey(PARAM_KEY_CURRENCY)) {
                val revenueVal = bundle.getDouble(PARAM_KEY_REVENUE)
                val currency = bundle.getString(PARAM_KEY_CURRENCY)
                adjustAdRevenue.setRevenue(revenueVal, currency)
            }
            if (bundle.containsKey(PARAM_KEY_UNIT)) {
                adjustAdRevenue.setAdRevenueUnit(bundle.getString(PARAM_KEY_UNIT))
            }
            if (bundle.containsKey(PARAM_KEY_NETWORK)) {
                adjustAdRevenue.setAdRevenueNetwork(bundle.getString(PARAM_KEY_NETWORK))
            }
            if (bundle.containsKey(PARAM_KEY_PLACEMENT)) {
                adjustAdRevenue.setAdRevenuePlacement(bundle.getString(PARAM_KEY_PLACEMENT))
            }

            // The ad_format and ad_unit_id partner parameters are added only for Max.
            // PARAM_KEY_AD_UNIT_IDENTIFIER and PARAM_KEY_UNIT are the same string, so for Max the
            // unit id is sent both as the revenue unit and as a partner parameter.
            if (bundle.containsKey(PARAM_KEY_ADFORMAT) && mediation == "Max") {
                adjustAdRevenue.addPartnerParameter(PARAM_KEY_AD_FORMAT, bundle.getString(PARAM_KEY_ADFORMAT))
            }

            if (bundle.containsKey(PARAM_KEY_AD_UNIT_IDENTIFIER) && mediation == "Max") {
                adjustAdRevenue.addPartnerParameter(PARAM_KEY_AD_UNIT_ID, bundle.getString(PARAM_KEY_AD_UNIT_IDENTIFIER))
            }

            // Only the five fixed revenue keys are skipped here. Keys such as adformat, event_type
            // and mediation are also sent as callback parameters.
            val keys = bundle.keySet()
            for (key in keys) {
                if (key != PARAM_KEY_REVENUE && key != PARAM_KEY_CURRENCY && key != PARAM_KEY_UNIT
                    && key != PARAM_KEY_NETWORK && key != PARAM_KEY_PLACEMENT) {
                    val value = "${bundle[key]}"
                    if (!TextUtils.isEmpty(value))
                        adjustAdRevenue.addCallbackParameter(key, value)
                }
            }
        }
        // The record is sent even when bundle is null, in which case only its source is set.
        Adjust.trackAdRevenue(adjustAdRevenue)
    }
}
