/*
 * Robolectric tests of the ad event and lifetime-value reports that reach the Unity side, driven
 * by a stubbed ad SDK whose impression revenue comes from the stub.ad.revenue system property.
 * Each test starts the game, sets the event level, initializes and waits for the init callback. It
 * then runs full impressions through the impression helper and counts the matching Unity messages.
 * Counts from countUnity add up over a test, so later assertions include earlier impressions.
 */
package com.prilaren.oxforunity;

import android.app.Activity;
import android.content.Context;

import com.welsalin.ad.TAPlugin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import static com.prilaren.oxforunity.SdkTestSupport.awaitUnity;
import static com.prilaren.oxforunity.SdkTestSupport.countUnity;
import static com.prilaren.oxforunity.SdkTestSupport.idle;
import static com.prilaren.oxforunity.SdkTestSupport.startGame;
import static com.prilaren.oxforunity.SdkTestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdEventsTest {
    private Activity activity;

    @After
    public void clearRevenue() {
        // Runs after each test so that a revenue set by one test does not carry into the next.
        System.clearProperty("stub.ad.revenue");
    }

    private void start(int eventLevel) {
        activity = startGame();
        // The level is set before initialization, and it can still be changed later, as the gating
        // test does.
        OxUnityPlugin.setEventLevel(eventLevel);
        OxUnityPlugin.initializeSdk();
        awaitUnity("OnSdkInitializedCallback");
    }

    /** Loads, shows and closes one interstitial: one impression with its revenue. */
    private void impression(String adId) {
        OxUnityPlugin.loadInterstitial(adId, null);
        awaitUnity("OnInterstitialLoadedCallback", adId);
        OxUnityPlugin.showInterstitial(adId, null);
        // Gives the show 200 ms of main-looper time before the displayed callback is awaited.
        idle(200);
        awaitUnity("OnInterstitialDisplayedCallback", adId);
        // Closes the ad through the newest dialog, which ends the impression.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        unityMessages();
    }

    private static long events(String key) {
        // Matches the JSON fragment "ad_event_key":"<key>" in the messages sent to Unity, so the
        // count is per event key and covers every impression so far in the test.
        return countUnity("\"ad_event_key\":\"" + key + "\"");
    }

    @Test
    public void eventLevelGatesTheAdEventsButNotTheLtvEvents() {
        // At level 0 no Ad_Request or Ad_Impression messages arrive, yet the revenue event does.
        // After the switch to 3, the second impression sends each ad event once, and the revenue
        // count reaches 2 because it was sent at both levels.
        start(0);
        impression("inter-1");
        assertEquals(0, events("Ad_Request"));
        assertEquals(0, events("Ad_Impression"));
        assertEquals(1, events("Ad_Impression_Revenue"));

        OxUnityPlugin.setEventLevel(3);
        impression("inter-2");
        assertEquals(1, events("Ad_Request"));
        assertEquals(1, events("Ad_Loaded"));
        assertEquals(1, events("Ad_Impression"));
        assertEquals(1, events("Ad_Close"));
        assertEquals(2, events("Ad_Impression_Revenue"));
    }

    @Test
    public void impressionRevenueReachesUnity() {
        System.setProperty("stub.ad.revenue", "0.0125");
        start(0);
        impression("inter-1");
        String check = awaitUnity("RevenueCheck");
        // The revenue is expected as a JSON number in the RevenueCheck message, and a Firebase
        // Analytics event is logged as well.
        assertTrue(check, check.contains("\"d_revenue\":0.0125"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.startsWith("event Ad_Imp_Revenue_Max_Android")));
    }

    @Test
    public void revenueBelowACentAddsUpToTotalAdsRevenue001() {
        System.setProperty("stub.ad.revenue", "0.004");
        start(0);
        impression("inter-1");
        impression("inter-2");
        // At 0.004 per impression the running sum is 0.008 after two impressions, 0.012 after
        // three and 0.016 after four. The event is expected once, at the third, and not again at
        // the fourth.
        assertEquals(0, events("Total_Ads_Revenue_001"));
        impression("inter-3");
        assertEquals(1, events("Total_Ads_Revenue_001"));
        impression("inter-4");
        assertEquals(1, events("Total_Ads_Revenue_001"));
    }

    @Test
    public void dailyTopEventsFireOncePerDayAtTheTopValues() {
        System.setProperty("stub.ad.revenue", "0.15");
        start(0);
        // At 0.15 per impression the day total is 0.15 after one impression, which is enough for
        // Top40Percent but not Top30Percent. After three it is 0.45, and each of the four top
        // events has fired once by then.
        OxUnityPlugin.setTopValues(0.4, 0.3, 0.2, 0.1, 0.08, 0.05);
        impression("inter-1");
        assertEquals(1, events("AdLTV_OneDay_Top40Percent"));
        assertEquals(0, events("AdLTV_OneDay_Top30Percent"));
        impression("inter-2");
        impression("inter-3");
        assertEquals(1, events("AdLTV_OneDay_Top40Percent"));
        assertEquals(1, events("AdLTV_OneDay_Top30Percent"));
        assertEquals(1, events("AdLTV_OneDay_Top20Percent"));
        assertEquals(1, events("AdLTV_OneDay_Top10Percent"));

        // The next day starts over from that day's first impression.
        activity.getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE).edit()
                .putLong("pref_iaa_last_time", System.currentTimeMillis() - 24 * 3600_000L).commit();
        // Moving the stored last time back 24 hours starts a new day. Its first impression gives a
        // day total of 0.15 again, so Top40Percent fires a second time and Top30Percent does not.
        impression("inter-4");
        assertEquals(2, events("AdLTV_OneDay_Top40Percent"));
        assertEquals(1, events("AdLTV_OneDay_Top30Percent"));
    }

    @Test
    public void lifetimeValueGrowsAndOutlivesTheManager() throws Exception {
        System.setProperty("stub.ad.revenue", "0.25");
        start(0);
        impression("inter-1");
        impression("inter-2");
        // Two impressions of 0.25 give a lifetime value of 0.5, which is also set as a Firebase
        // user property.
        assertEquals(0.5, OxUnityPlugin.getLtAdValue(), 1e-9);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.equals("user property lt_ad_value=0.5")));

        Field lifetime = Class.forName("com.adsdk.android.ads.internal.LtvTracker").getDeclaredField("lifetimeAdValue");
        lifetime.setAccessible(true);
        // Even with the tracker's static field overwritten by -1, the plugin is still expected to
        // report 0.5.
        lifetime.set(null, -1d);
        assertEquals(0.5, OxUnityPlugin.getLtAdValue(), 1e-9);
    }

    @Test
    public void eventFrequencyCountsTheReportedEvents() {
        start(0);
        impression("inter-1");
        impression("inter-2");
        // Two impressions give a count of 2 for event indexes 0 and 5, and 0 for indexes 7 and 10.
        assertEquals(2, OxUnityPlugin.getFrequencyOfEvent(0));
        assertEquals(2, OxUnityPlugin.getFrequencyOfEvent(5));
        assertEquals(0, OxUnityPlugin.getFrequencyOfEvent(7));
        assertEquals(0, OxUnityPlugin.getFrequencyOfEvent(10));
    }

    @Test
    public void thinkingDataGetsTheEventsInsteadOfTheGameAndTheLtv() {
        System.setProperty("stub.ad.revenue", "0.02");
        start(1);
        impression("inter-1");
        // ThinkingData starts only after the first impression. The game sees one RevenueCheck in
        // total, because the second impression's report goes to ThinkingData instead, logged with
        // the app id as a prefix.
        TAPlugin.initialize(activity, "ta-app");
        impression("inter-2");

        assertEquals(1, countUnity("RevenueCheck"));
        List<String> tracked = ShadowLog.getLogsForTag("ThinkingData").stream().map(l -> l.msg)
                .collect(Collectors.toList());
        assertTrue(tracked.toString(), tracked.contains("ta-app user_set {\"lt_ad_value\":0.02}"));
        assertTrue(tracked.toString(), tracked.stream().anyMatch(m -> m.startsWith("ta-app track Ad_Impression ")));
    }
}
