/*
 * Robolectric tests of the core plugin calls: SDK initialization on each mediation platform,
 * switching platforms, the consent dialog by device region, settings passed to AppLovin, the ad
 * log switch, targeting keywords, and how a tracked event is forwarded to Unity. Most tests start
 * the game and initialize on the stored platform through startSdk, then read back state from the
 * AppLovin SDK or count Unity messages. Device regions come from Robolectric qualifiers. Install
 * attribution comes from the adjust.network and adjust.campaign system properties, which are
 * cleared after each test.
 */
package com.prilaren.oxforunity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.internal.KeywordsManager;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

import static com.prilaren.oxforunity.SdkTestSupport.awaitUnity;
import static com.prilaren.oxforunity.SdkTestSupport.countUnity;
import static com.prilaren.oxforunity.SdkTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OxUnityPluginCoreTest {

    @After
    public void clearAdjust() {
        // Cleared so that one test's attribution does not reach the next test's keywords.
        System.clearProperty("adjust.network");
        System.clearProperty("adjust.campaign");
    }

    /** Starts the game and initializes the SDK on the stored platform, as Unity does. */
    private static void startSdk() {
        startGame();
        OxUnityPlugin.initializeSdk();
        awaitUnity("OnSdkInitializedCallback");
    }

    @Test
    public void initializeAnswersUnityOnMaxAndASecondCallAnswersAtOnce() {
        startSdk();
        // With no platform set, initialization is expected to make MAX the AppLovin mediation
        // provider.
        assertEquals("max", AppLovinSdk.getInstance(UnityContextProvider.getContext()).getMediationProvider());

        // A second initialize must answer Unity again rather than stay silent, which gives two
        // init callbacks.
        OxUnityPlugin.initializeSdk();
        SdkTestSupport.unityMessages();
        assertEquals(2, countUnity("OnSdkInitializedCallback"));
    }

    @Test
    public void initializeAnswersUnityOnAdMob() {
        startGame();
        OxUnityPlugin.setDefaultMediationPlatform(1);
        OxUnityPlugin.initializeSdk();
        awaitUnity("OnSdkInitializedCallback");
        assertEquals(1, OxUnityPlugin.getPlatform());
        // On AdMob the AppLovin mediation provider stays unset.
        assertEquals(null, AppLovinSdk.getInstance(UnityContextProvider.getContext()).getMediationProvider());
    }

    @Test
    public void switchedPlatformIsKeptAcrossANewManagerAndAnswersUnity() throws Exception {
        startSdk();

        // Switching platforms answers Unity with another init callback.
        OxUnityPlugin.switchMediationPlatform(1);
        SdkTestSupport.unityMessages();
        assertEquals(2, countUnity("OnSdkInitializedCallback"));

        java.lang.reflect.Field instance = OxAdSdkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the manager's singleton by reflection forces a new manager. The platform must
        // still read as 1, so the choice is kept outside that instance.
        instance.set(null, null);
        assertEquals(1, OxUnityPlugin.getPlatform());
    }

    @Test
    public void unknownPlatformIsRefused() {
        Activity activity = startGame();
        // Only 0 and 1 are accepted, so platform 2 throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> OxAdSdkManager.getInstance().switchMediationPlatform(activity, 2, () -> { }));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentDialogIsDueOnAnEeaDevice() {
        startSdk();
        // The German device region is expected to need consent; the US region in the next test is
        // not, and there showConsentDialog opens no dialog.
        assertTrue(OxUnityPlugin.shouldShowConsentDialog());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void consentDialogIsNotDueElsewhereAndDoesNotShow() {
        startSdk();
        assertFalse(OxUnityPlugin.shouldShowConsentDialog());

        OxUnityPlugin.showConsentDialog();
        SdkTestSupport.unityMessages();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    private AlertDialog openConsentDialog() {
        startSdk();
        OxUnityPlugin.showConsentDialog();
        SdkTestSupport.unityMessages();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void consentDialogRecordsAcceptRejectAndUnset() {
        // The positive button records consent in AppLovin and sends OnGdprAccept, and the negative
        // button revokes it and sends OnGdprReject. Cancelling sends OnGdprUnset and adds no
        // further accept.
        openConsentDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitUnity("OnGdprAccept");
        assertTrue(AppLovinPrivacySettings.hasUserConsent(UnityContextProvider.getContext()));

        OxUnityPlugin.showConsentDialog();
        SdkTestSupport.unityMessages();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitUnity("OnGdprReject");
        assertFalse(AppLovinPrivacySettings.hasUserConsent(UnityContextProvider.getContext()));

        OxUnityPlugin.showConsentDialog();
        SdkTestSupport.unityMessages();
        ShadowDialog.getLatestDialog().cancel();
        awaitUnity("OnGdprUnset");
        assertEquals(1, countUnity("OnGdprAccept"));
    }

    @Test
    public void settingsReachAppLovin() {
        startSdk();

        OxUnityPlugin.setExtraParameter("disable_b2b_ad_unit_ids", "unit-1");
        OxUnityPlugin.setUserId("player-42");
        OxUnityPlugin.setMute(true);

        AppLovinSdk sdk = AppLovinSdk.getInstance(UnityContextProvider.getContext());
        // Each setting is read back from the AppLovin SDK, which shows that the plugin passed it
        // on.
        assertEquals("unit-1", sdk.getSettings().getExtraParameters().get("disable_b2b_ad_unit_ids"));
        assertEquals("player-42", sdk.getUserIdentifier());
        assertTrue(sdk.getSettings().isMuted());
    }

    @Test
    public void adLogTurnsTheSdkLogOnAndOff() {
        startSdk();
        OxUnityPlugin.enableAdLog(true);
        assertTrue(OxUnityPlugin.isAdLogEnabled());
        // While the log is on, this deep-user change writes one DEBUG line under OxAdSdk. The
        // change made after the log is turned off writes none, so exactly one line is counted.
        KeywordsManager.getInstance().setDeepUser(true);
        OxUnityPlugin.enableAdLog(false);
        KeywordsManager.getInstance().setDeepUser(false);

        long sdkLogs = ShadowLog.getLogsForTag("OxAdSdk").stream().filter(l -> l.type == Log.DEBUG).count();
        assertEquals(1, sdkLogs);
        assertFalse(OxUnityPlugin.isAdLogEnabled());
    }

    private java.util.List<String> keywords() {
        // Updates the keywords first, then reads back what AppLovin received as targeting
        // keywords.
        KeywordsManager.getInstance().updateKeywords();
        return AppLovinSdk.getInstance(UnityContextProvider.getContext()).getTargetingData().getKeywords();
    }

    @Test
    public void keywordsFollowTheRules() {
        System.setProperty("adjust.network", "Facebook Ads");
        System.setProperty("adjust.campaign", "summer");
        startSdk();
        // 0x3f (63) sets the six lowest bits of the allowed-type mask.
        OxUnityPlugin.setAllowedKeywordType(0x3f);
        // Day 1 gives is_new_user:true, and on day 5 that keyword is no longer expected. With the
        // LTV thresholds left as they are the keyword is LTV_Low; with medium at 0.0 and high at
        // 0.5 it becomes LTV_Medium.
        OxUnityPlugin.setDayCountSinceInstall(1);
        OxUnityPlugin.setDepthUserLevel(30);

        // The first load of a day counts as Medium; the campaign comes from Adjust when UAC has none.
        assertEquals(Arrays.asList("channel:Facebook_Ads", "campaign:summer", "UserGroup:Medium",
                "is_new_user:true", "LTV:LTV_Low"), keywords());

        // Ten levels in a day make a High user; reaching the depth level makes a deep user.
        OxUnityPlugin.setGameLevel(20);
        OxUnityPlugin.setGameLevel(30);
        // Once a UAC campaign is set, the channel becomes google and the campaign is taken from
        // the UAC value instead of Adjust.
        OxUnityPlugin.setUacCampaign("uac_spring");
        OxUnityPlugin.setDayCountSinceInstall(5);
        OxUnityPlugin.setAdLtvMedium(0.0);
        OxUnityPlugin.setAdLtvHigh(0.5);
        assertEquals(Arrays.asList("channel:google", "campaign:uac_spring", "UserGroup:High",
                "DepthUser:true", "LTV:LTV_Medium"), keywords());

        // Only allowed types stay: 4 is the user group alone.
        OxUnityPlugin.setAllowedKeywordType(4);
        assertEquals(Collections.singletonList("UserGroup:High"), keywords());
    }

    @Test
    public void keywordsOfEqualLtvThresholdsLeaveOutTheLtv() {
        startSdk();
        // With only mask 16 allowed and both thresholds at 1.0, the keyword list is expected to be
        // empty.
        OxUnityPlugin.setAllowedKeywordType(16);
        OxUnityPlugin.setAdLtvMedium(1.0);
        OxUnityPlugin.setAdLtvHigh(1.0);
        assertEquals(Collections.emptyList(), keywords());
    }

    @Test
    public void trackedEventReachesUnityAndRevenueAlsoAsRevenueCheck() throws Exception {
        startSdk();

        Bundle params = new Bundle();
        params.putDouble("revenue", 0.0125);
        // The event is fed straight into the manager's ad event callback, with no ad involved.
        OxAdSdkManager.getInstance().getAdEventCallback().onTrackEvent("Ad_Impression_Revenue", params);

        String check = awaitUnity("RevenueCheck");
        // The revenue arrives in RevenueCheck twice: as a number (d_revenue) and as a string
        // (s_revenue).
        assertTrue(check, check.contains("\"d_revenue\":0.0125") && check.contains("\"s_revenue\":\"0.0125\""));
        String event = awaitUnity("OnAdEventCallback");
        // The message wraps its JSON in parentheses, so the text between the first '(' and the
        // last character is parsed. ad_event_params is itself a JSON string and is parsed a second
        // time.
        String json = event.substring(event.indexOf('(') + 1, event.length() - 1);
        org.json.JSONObject message = new org.json.JSONObject(json);
        assertEquals("Ad_Impression_Revenue", message.getString("ad_event_key"));
        assertEquals(0.0125, new org.json.JSONObject(message.getString("ad_event_params")).getDouble("revenue"), 0);
    }
}
