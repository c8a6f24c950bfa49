/*
 * Drives the open-app ad, the in-house promotion screen and Google sign-in through the running
 * game activity, checking what Unity and analytics are told. Each test starts from
 * SdkTestSupport's fresh game with the static promotion list emptied. Afterwards the remote-config
 * property is cleared and CallBridge is given -1 as its int answer. Open-ad tests write a
 * properties file, point firebase.remoteconfig at it, call OpenAd.initialize, and answer the
 * game's CheckOpenAdRestriction question with CallBridge.setIntResult. Sign-in tests answer the
 * account picker through Robolectric's recorded intent-sender request and a delivered activity
 * result.
 */
package com.welsalin.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.prilaren.oxforunity.SdkTestSupport;
import com.welsalin.parking3d.MainActivity;
import com.welsalin.signin.GoogleSignIn;
import com.welsalin.utils.CallBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import static com.prilaren.oxforunity.SdkTestSupport.awaitUnity;
import static com.prilaren.oxforunity.SdkTestSupport.countUnity;
import static com.prilaren.oxforunity.SdkTestSupport.idle;
import static com.prilaren.oxforunity.SdkTestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameLayerTest {
    /**
     * A new folder for each test, deleted afterwards, holds that test's remote config file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The test keeps the controller, not just the activity, so it can pause, stop, restart and
     * resume the game.
     */
    private ActivityController<MainActivity> game;

    @Before
    public void start() throws Exception {
        // promoItems is static and outlives a test in the sandbox, so it is emptied before each
        // start; noPromotionShowsWithoutAPromoItem relies on the list being empty.
        Field items = WelsaLinAds.class.getDeclaredField("promoItems");
        items.setAccessible(true);
        ((List<?>) items.get(null)).clear();
        game = SdkTestSupport.startGameController();
    }

    @After
    public void clearRemoteConfig() {
        // Without this, a later test would read the firebase.remoteconfig path left by this one.
        System.clearProperty("firebase.remoteconfig");
        // Answers a question the game left open, so that the next test starts without one.
        CallBridge.setIntResult(-1);
    }

    /**
     * newFile throws if the file already exists, so startOpenAd can run at most once per test.
     */
    private void startOpenAd(String remoteConfig) throws Exception {
        File file = folder.newFile("remote_config.properties");
        // getBytes uses the platform default charset; the configs written here are plain ASCII.
        Files.write(file.toPath(), remoteConfig.getBytes());
        System.setProperty("firebase.remoteconfig", file.getPath());
        // The process is in front, so the game is asked at once.
        OpenAd.initialize(game.get(), "admob-open", "max-open");
        // One second of looper time lets the posted initialization run before waiting for the
        // question to reach Unity.
        idle(1000);
        awaitUnity("CheckOpenAdRestriction");
    }

    /**
     * True when a FirebaseAnalytics log line begins with start and contains part anywhere in it.
     */
    private static boolean analyticsLogged(String start, String part) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.startsWith(start) && l.msg.contains(part));
    }

    @Test
    public void admobOpenAdShowsOnReturnOnlyWhenTheGameAllows() throws Exception {
        // With both ad_open and the background interval at 0, the game's answer decides: 2 keeps
        // the dialog away and logs TOO_SHORT, and after a return from the background, 0 lets the
        // ad dialog show.
        startOpenAd("ad_open=0\nad_open_bg_interval=0\n");
        CallBridge.setIntResult(2);
        idle(100);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(analyticsLogged("event Open_ad_restricted", "reason=TOO_SHORT"));

        // The game spends one second in the background and then comes back, so it is asked again
        // and the question has been sent twice in all.
        game.pause().stop();
        idle(1000);
        game.restart().start().resume();
        idle(100);
        assertEquals(2, countUnity("CheckOpenAdRestriction"));
        CallBridge.setIntResult(0);
        idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void openAdIsRestrictedLocallyWithinTheBackgroundInterval() throws Exception {
        // With ad_open_bg_interval=3600, a one-second stay in the background is refused without
        // asking the game, so only the first question reaches Unity.
        startOpenAd("ad_open=0\nad_open_bg_interval=3600\n");
        CallBridge.setIntResult(0);
        game.pause().stop();
        idle(1000);
        game.restart().start().resume();
        idle(100);
        assertEquals(1, countUnity("CheckOpenAdRestriction"));
        assertTrue(analyticsLogged("event Open_ad_restricted", "reason=TOO_SHORT"));
    }

    @Test
    public void interstitialOpenAdTellsUnityWhenItCloses() throws Exception {
        // ad_open=1 takes the interstitial path; an answer of 0 and 1.5 s of looper time let its
        // dialog appear.
        startOpenAd("ad_open=1\n");
        CallBridge.setIntResult(0);
        idle(1500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Dismissing the dialog closes the ad, which must end in the OpenAdClosed call on the
        // Unity side.
        ShadowDialog.getLatestDialog().dismiss();
        awaitUnity("WelsaLinCallBridge.OpenAdClosed()");
    }

    @Test
    public void promotionShowsOpensTheStoreAndCloses() {
        Activity activity = game.get();
        // Initializing with a package and a video URL adds a promo item; showRewarded then starts
        // FullscreenActivity with these as extras and tells Unity SHOW.
        WelsaLinAds.initialize(activity, "com.other.game", "https://cdn.example/promo.mp4");
        WelsaLinAds.showRewarded(activity);
        Intent promo = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals("com.other.game", promo.getStringExtra(ExtraKeys.EXTRA_PACKAGE));
        assertEquals("https://cdn.example/promo.mp4", promo.getStringExtra(ExtraKeys.EXTRA_VIDEO_URL));
        assertEquals("Rewarded", promo.getStringExtra(ExtraKeys.EXTRA_FORMAT));
        awaitUnity("InhouseAdEvent({\"evt\":\"SHOW\",\"format\":\"Rewarded\"})");

        // Robolectric only records started activities, so the screen is built here from the
        // recorded intent in order to click its buttons.
        FullscreenActivity screen = Robolectric.buildActivity(FullscreenActivity.class, promo).setup().get();
        screen.findViewById(com.welsalin.parking3d.R.id.promo_install).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        // The store link must carry the promoted package and a URL-encoded referrer; the assertion
        // message prints the actual link if it differs.
        assertTrue(store.getDataString(), store.getDataString().startsWith(
                "https://play.google.com/store/apps/details?id=com.other.game&referrer=utm_source%3Dappacross%26utm_medium%3DRV"));
        awaitUnity("InhouseAdEvent({\"evt\":\"CLICK\",\"format\":\"Rewarded\"})");

        screen.findViewById(com.welsalin.parking3d.R.id.promo_close).performClick();
        awaitUnity("InhouseAdEvent({\"evt\":\"CLOSE\",\"format\":\"Rewarded\"})");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noPromotionShowsWithoutAPromoItem() {
        // With promoItems emptied in start(), no screen starts and Unity hears nothing.
        WelsaLinAds.showInterstitial(game.get());
        assertNull(shadowOf(game.get()).getNextStartedActivity());
        assertEquals(0, countUnity("InhouseAdEvent"));
    }

    /**
     * For a pick, the pending request is sent and the activity it starts becomes the result data
     * with RESULT_OK; otherwise the result is RESULT_CANCELED with no data, under the request's
     * own code either way.
     */
    private void answerAccountPicker(boolean pick) {
        ShadowActivity.IntentSenderRequest request = shadowOf(game.get()).getLastIntentSenderRequest();
        Intent picked = null;
        if (pick) {
            request.send();
            picked = shadowOf(game.get()).getNextStartedActivity();
        }
        shadowOf(game.get()).callOnActivityResult(request.requestCode, pick ? Activity.RESULT_OK : Activity.RESULT_CANCELED, picked);
    }

    @Test
    public void signInSendsTheIdTokenAndACancelSendsNothing() {
        GoogleSignIn.signIn(game.get());
        // idle(10) lets the sign-in request be posted before the picker is answered.
        idle(10);
        answerAccountPicker(true);
        String token = awaitUnity("GoogleSignInRsp(");
        // A successful reply carries the ID token between the parentheses, so the empty form
        // GoogleSignInRsp() marks a failure.
        assertTrue(token, !token.endsWith("GoogleSignInRsp()"));

        GoogleSignIn.signIn(game.get());
        idle(10);
        answerAccountPicker(false);
        // This drains pending work so the cancel's reply is logged before counting.
        unityMessages();
        assertEquals(1, countUnity("GoogleSignInRsp()"));

        // A saved password carries no ID token: a failure too.
        GoogleSignIn.signIn(game.get());
        idle(10);
        // This result goes straight to GoogleSignIn.REQUEST_CODE with a password extra, bypassing
        // the picker request.
        shadowOf(game.get()).callOnActivityResult(GoogleSignIn.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("stub.signin.password", "saved"));
        unityMessages();
        // There are two empty replies in all, one from the cancel and one from the password.
        assertEquals(2, countUnity("GoogleSignInRsp()"));
    }

    @Test
    public void signInWithoutAClientIdFailsAtOnce() throws Exception {
        // With google_web_client_id removed from the package's metadata, signIn replies with
        // failure before making any picker request, as the null request shows.
        shadowOf(game.get().getPackageManager()).getInternalMutablePackageInfo(game.get().getPackageName())
                .applicationInfo.metaData.remove("google_web_client_id");
        GoogleSignIn.signIn(game.get());
        awaitUnity("GoogleSignInRsp()");
        assertNull(shadowOf(game.get()).getLastIntentSenderRequest());
    }
}
