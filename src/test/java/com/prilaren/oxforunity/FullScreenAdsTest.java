/*
 * Robolectric tests of interstitial and rewarded ads through the Unity plugin on both mediation
 * platforms. The stubbed SDK draws each full-screen ad as a dialog whose views are found and
 * clicked by their text. Shared helpers run the same flow on platforms 0 and 1: load, check
 * readiness, show with a placement, idle 200 ms, then tap and await the matching Unity callbacks.
 * Other tests cover calls made from a thread without a looper, load failures and retries with the
 * network off, destroying ads, and a show that the game itself refused.
 */
package com.prilaren.oxforunity;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.prilaren.oxforunity.SdkTestSupport.awaitUnity;
import static com.prilaren.oxforunity.SdkTestSupport.countUnity;
import static com.prilaren.oxforunity.SdkTestSupport.idle;
import static com.prilaren.oxforunity.SdkTestSupport.startGame;
import static com.prilaren.oxforunity.SdkTestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdsTest {

    @After
    public void clearReward() {
        // Clears the reward stub after each test so it does not leak into the next.
        System.clearProperty("stub.ad.reward");
    }

    private void start(int platform) {
        startGame();
        OxUnityPlugin.setDefaultMediationPlatform(platform);
        OxUnityPlugin.initializeSdk();
        awaitUnity("OnSdkInitializedCallback");
    }

    /** Taps the view showing the text on the full-screen ad. */
    private static void tap(String text) {
        // The full-screen ad is expected to be the newest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = find(dialog.getWindow().getDecorView(), text);
        // find returns null when no view shows the text, so this call then fails the test with a
        // NullPointerException.
        view.performClick();
        unityMessages();
    }

    private static View find(View view, String text) {
        // contentEquals compares the text with the CharSequence from getText, which need not be a
        // String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void interstitialShowsAndReportsTheUsersActs(int platform) {
        start(platform);
        OxUnityPlugin.loadInterstitial("inter-1", null);
        awaitUnity("OnInterstitialLoadedCallback", "inter-1");
        assertTrue(OxUnityPlugin.isInterstitialReady("inter-1"));

        OxUnityPlugin.showInterstitial("inter-1", "level_end");
        idle(200);
        awaitUnity("OnInterstitialDisplayedCallback", "inter-1");
        // The ad view is labeled "Ad " plus the unit id. Tapping it reports a click, and tapping
        // "Close" reports the close.
        tap("Ad inter-1");
        awaitUnity("OnInterstitialClickedCallback", "inter-1");
        tap("Close");
        awaitUnity("OnInterstitialClosedCallback", "inter-1");
        // A shown interstitial is used up: it is no longer ready after closing.
        assertFalse(OxUnityPlugin.isInterstitialReady("inter-1"));
    }

    @Test
    public void maxInterstitialShowsAndReportsTheUsersActs() {
        interstitialShowsAndReportsTheUsersActs(0);
    }

    @Test
    public void admobInterstitialShowsAndReportsTheUsersActs() {
        interstitialShowsAndReportsTheUsersActs(1);
    }

    private void rewardedGrantsTheReward(int platform) {
        // The stub reward is given as label:amount, here the label "gems" with amount 25, and the
        // rewarded callback must carry both as JSON fields.
        System.setProperty("stub.ad.reward", "gems:25");
        start(platform);
        OxUnityPlugin.loadRv("rv-1", null);
        awaitUnity("OnRvLoadedCallback", "rv-1");

        OxUnityPlugin.showRv("rv-1", "shop");
        idle(200);
        awaitUnity("OnRvDisplayedCallback", "rv-1");
        tap("Close");
        String reward = awaitUnity("OnRvRewardedCallback");
        assertTrue(reward, reward.contains("\"reward_label\":\"gems\"") && reward.contains("\"reward_amount\":25"));
        awaitUnity("OnRvClosedCallback", "rv-1");
        // Exactly one reward callback and one display callback are expected, so closing repeats
        // neither.
        assertEquals(1, countUnity("OnRvRewardedCallback"));
        assertEquals(1, countUnity("OnRvDisplayedCallback"));
    }

    @Test
    public void maxRewardedGrantsTheReward() {
        rewardedGrantsTheReward(0);
    }

    @Test
    public void admobRewardedGrantsTheReward() {
        rewardedGrantsTheReward(1);
    }

    @Test
    public void admobRewardedThatFailedToShowIsNoLongerReady() {
        start(1);
        OxUnityPlugin.loadRv("rv-1", null);
        awaitUnity("OnRvLoadedCallback", "rv-1");

        OxUnityPlugin.showRv("rv-1", "shop");
        // A second show right after the first, with no idle between them, is expected to fail to
        // display, and the ad then stops being ready.
        OxUnityPlugin.showRv("rv-1", "shop");
        awaitUnity("OnRvDisplayFailedCallback", "rv-1");
        assertFalse(OxUnityPlugin.isRvReady("rv-1"));
    }

    /** Runs a plugin call the way Unity makes it: on the game's own thread, which has no looper. */
    private static void onGameThread(Runnable call) throws InterruptedException {
        // join blocks until the call returns, so the test goes on only after the plugin call has
        // finished on the other thread.
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
    }

    @Test
    public void maxShowsCalledFromTheGameThreadDisplay() throws InterruptedException {
        start(0);
        OxUnityPlugin.loadInterstitial("inter-1", null);
        OxUnityPlugin.loadRv("rv-1", null);
        awaitUnity("OnInterstitialLoadedCallback");
        awaitUnity("OnRvLoadedCallback");

        onGameThread(() -> OxUnityPlugin.showInterstitial("inter-1", null));
        // Even when called off the main thread, the show is expected to reach the display callback
        // after 200 ms of main-looper time.
        idle(200);
        awaitUnity("OnInterstitialDisplayedCallback", "inter-1");
        onGameThread(() -> OxUnityPlugin.showRv("rv-1", null));
        idle(200);
        awaitUnity("OnRvDisplayedCallback", "rv-1");
    }

    @Test
    public void maxLoadFailureReportsThePlacementOfItsOwnLoad() {
        start(0);
        // Level 3 makes Ad_Failed messages reach Unity. Each must carry the placement of its own
        // failed load, "first" or "second", and not the placement of another load.
        OxUnityPlugin.setEventLevel(3);
        SdkTestSupport.networkOff();
        OxUnityPlugin.loadInterstitial("inter-1", "first");
        OxUnityPlugin.loadRv("rv-1", "first");
        awaitUnity("Ad_Failed", "rv-1", "first");
        OxUnityPlugin.loadInterstitial("inter-1", "second");
        OxUnityPlugin.loadRv("rv-1", "second");
        awaitUnity("Ad_Failed", "inter-1", "second");
        awaitUnity("Ad_Failed", "rv-1", "second");
    }

    @Test
    public void failedLoadRetriesOnlyWithReloadAfterFailed() {
        start(0);
        SdkTestSupport.networkOff();
        OxUnityPlugin.loadInterstitial("inter-1", null);
        awaitUnity("OnInterstitialLoadFailedCallback");
        // Without reload-after-failed, 10 s of idle time brings no retry, so the count stays at 1.
        idle(10_000);
        unityMessages();
        assertEquals(1, countUnity("OnInterstitialLoadFailedCallback"));

        OxUnityPlugin.setInterstitialReloadAfterFailed("inter-1", true);
        OxUnityPlugin.loadInterstitial("inter-1", null);
        unityMessages();
        // With the flag on, the new load fails at once (count 2), and one retry follows within 2.1
        // s (count 3).
        assertEquals(2, countUnity("OnInterstitialLoadFailedCallback"));
        idle(2_100);
        unityMessages();
        assertEquals(3, countUnity("OnInterstitialLoadFailedCallback"));
    }

    @Test
    public void admobRewardedLoadFailsWithoutNetwork() {
        start(1);
        SdkTestSupport.networkOff();
        OxUnityPlugin.loadRv("rv-1", null);
        awaitUnity("OnRvLoadFailedCallback", "rv-1", "Network Error");
    }

    @Test
    public void showWithoutNetworkAnswersDisplayFailed() {
        start(0);
        OxUnityPlugin.loadInterstitial("inter-1", null);
        OxUnityPlugin.loadRv("rv-1", null);
        awaitUnity("OnRvLoadedCallback");
        // The network is turned off only after loading, so the shows fail with "Network
        // unavailable" instead of displaying.
        SdkTestSupport.networkOff();

        OxUnityPlugin.showInterstitial("inter-1", null);
        OxUnityPlugin.showRv("rv-1", null);
        awaitUnity("OnInterstitialDisplayFailedCallback", "Network unavailable");
        awaitUnity("OnRvDisplayFailedCallback", "Network unavailable");
    }

    @Test
    public void destroyDropsTheAd() {
        start(0);
        OxUnityPlugin.loadInterstitial("inter-1", null);
        OxUnityPlugin.loadRv("rv-1", null);
        awaitUnity("OnRvLoadedCallback");
        OxUnityPlugin.destroyInterstitial("inter-1");
        OxUnityPlugin.destroyRv("rv-1");
        unityMessages();
        // Destroying removes the readiness of loaded ads in both formats.
        assertFalse(OxUnityPlugin.isInterstitialReady("inter-1"));
        assertFalse(OxUnityPlugin.isRvReady("rv-1"));
    }

    @Test
    public void showRefusedByTheGameIsReportedForTheAdUnit() {
        start(0);
        OxUnityPlugin.setEventLevel(1);
        OxUnityPlugin.loadRv("rv-2", null);
        awaitUnity("OnRvLoadedCallback", "rv-2");

        // The game reports a show it held back, and an Ad_Show message naming the unit, the reason
        // and the placement is expected.
        OxUnityPlugin.reportShowAdLimitedByClient("rv-2", "shop", "cooldown");
        String report = awaitUnity("Ad_Show", "rv-2", "cooldown");
        assertTrue(report, report.contains("shop"));
    }
}
