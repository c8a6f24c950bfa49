/*
 * Robolectric tests of banners and MRECs shown over the game through the Unity plugin, on both
 * mediation platforms chosen with setDefaultMediationPlatform: 0 in the MAX tests and 1 in the
 * AdMob ones. Each test starts the game, initializes and waits for the init callback, then loads
 * and shows ads by ad unit id. It inspects the container that holds the ad view in the activity's
 * window. Position codes map to FrameLayout gravities, and the tests also cover hiding,
 * destroying, reloading, auto refresh, load failures without network, and extra parameters passed
 * to the ad.
 */
package com.prilaren.oxforunity;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.prilaren.oxforunity.SdkTestSupport.awaitUnity;
import static com.prilaren.oxforunity.SdkTestSupport.countUnity;
import static com.prilaren.oxforunity.SdkTestSupport.idle;
import static com.prilaren.oxforunity.SdkTestSupport.startGame;
import static com.prilaren.oxforunity.SdkTestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BannerMrecTest {
    private Activity activity;

    private void start(int platform) {
        activity = startGame();
        OxUnityPlugin.setDefaultMediationPlatform(platform);
        OxUnityPlugin.initializeSdk();
        awaitUnity("OnSdkInitializedCallback");
    }

    /** The container the plugin put over the game for an ad, and the ad view in it. */
    private ViewGroup container(Class<? extends View> adClass) {
        // Searches from the window's decor view, so a container anywhere above the game content is
        // found; returns null once a destroy has detached it.
        return findContainer((ViewGroup) activity.getWindow().getDecorView(), adClass);
    }

    /**
     * Searches depth-first and returns the parent of the first child that is an instance of
     * adClass, or null if the subtree has none.
     */
    private static ViewGroup findContainer(ViewGroup group, Class<? extends View> adClass) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (adClass.isInstance(child)) {
                // The group is returned rather than the ad view, because the tests read gravity
                // and visibility from the container.
                return group;
            }
            if (child instanceof ViewGroup) {
                ViewGroup found = findContainer((ViewGroup) child, adClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void maxBannerLoadsShowsHidesAndIsClicked() {
        start(0);
        // Position code 2 places the ad at the top center, the same as entry 2 of the table in
        // positionCodesPlaceTheAd.
        OxUnityPlugin.loadBanner("banner-1", 2, null);
        awaitUnity("OnBannerLoadedCallback", "banner-1");
        assertTrue(OxUnityPlugin.isBannerReady("banner-1"));

        OxUnityPlugin.showBanner("banner-1", "home");
        unityMessages();
        ViewGroup container = container(MaxAdView.class);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);

        // The ad view is the container's first child, and clicking it must reach Unity as a banner
        // click.
        container.getChildAt(0).performClick();
        awaitUnity("OnBannerClickedCallback", "banner-1");

        OxUnityPlugin.hideBanner("banner-1");
        unityMessages();
        // Hiding acts on the container, which becomes GONE; showing again makes both the container
        // and its ad view visible.
        assertEquals(View.GONE, container.getVisibility());
        OxUnityPlugin.showBanner("banner-1", "home");
        unityMessages();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());
        // Showing the banner again after hiding it must not trigger another load.
        assertEquals(1, countUnity("OnBannerLoadedCallback"));
    }

    @Test
    public void admobMrecLoadsShowsAndIsClicked() {
        start(1);
        OxUnityPlugin.loadMRec("mrec-1", 1, null);
        awaitUnity("OnMRecLoadedCallback", "mrec-1");

        OxUnityPlugin.showMRec("mrec-1", "pause_menu");
        unityMessages();
        ViewGroup container = container(AdView.class);
        // Position code 1 centers the MREC.
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);

        container.getChildAt(0).performClick();
        awaitUnity("OnMRecClickedCallback", "mrec-1");
        awaitUnity("OnMRecOpenedCallback", "mrec-1");
    }

    @Test
    public void withoutNetworkLoadsFailWithTheError() {
        start(0);
        SdkTestSupport.networkOff();
        OxUnityPlugin.loadBanner("banner-1", 0, null);
        OxUnityPlugin.loadMRec("mrec-1", 0, null);
        // On MAX both formats fail with "No network connection"; AdMob reports "Network Error"
        // instead, as the next test checks.
        awaitUnity("OnBannerLoadFailedCallback", "banner-1", "No network connection");
        awaitUnity("OnMRecLoadFailedCallback", "mrec-1", "No network connection");
    }

    @Test
    public void admobBannerWithoutNetworkFailsWithTheError() {
        start(1);
        SdkTestSupport.networkOff();
        OxUnityPlugin.loadBanner("banner-1", 0, null);
        awaitUnity("OnBannerLoadFailedCallback", "banner-1", "Network Error");
    }

    private void aSecondLoadReleasesThePendingView(int platform) {
        start(platform);
        OxUnityPlugin.loadBanner("banner-1", 0, null);
        // Two loads of the same unit with no idling between them must still end in a single loaded
        // callback per format.
        OxUnityPlugin.loadBanner("banner-1", 0, null);
        OxUnityPlugin.loadMRec("mrec-1", 1, null);
        OxUnityPlugin.loadMRec("mrec-1", 1, null);
        // One second of looper time lets any pending loads finish before the callbacks are
        // counted.
        idle(1000);
        unityMessages();
        assertEquals(1, countUnity("OnBannerLoadedCallback"));
        assertEquals(1, countUnity("OnMRecLoadedCallback"));
    }

    @Test
    public void maxSecondLoadReleasesThePendingView() {
        aSecondLoadReleasesThePendingView(0);
    }

    @Test
    public void admobSecondLoadReleasesThePendingView() {
        aSecondLoadReleasesThePendingView(1);
    }

    @Test
    public void positionCodesPlaceTheAd() {
        // The array is indexed by position code, so gravities[code] is the gravity expected for a
        // banner loaded with that code.
        int[] gravities = {Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.CENTER, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER_VERTICAL | Gravity.LEFT,
                Gravity.CENTER_VERTICAL | Gravity.RIGHT, Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM};
        start(0);
        for (int code = 0; code < gravities.length; code++) {
            OxUnityPlugin.loadBanner("banner-" + code, code, null);
            awaitUnity("OnBannerLoadedCallback", "banner-" + code);
            OxUnityPlugin.showBanner("banner-" + code, null);
            unityMessages();
            ViewGroup container = container(MaxAdView.class);
            assertEquals("code " + code, gravities[code], ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
            // Each banner is destroyed before the next code, which detaches its container so that
            // container() finds only the new one.
            OxUnityPlugin.destroyBanner("banner-" + code);
            unityMessages();
            assertNull(container.getParent());
        }
    }

    @Test
    public void destroyedBannerLoadsAsANewAd() {
        start(0);
        OxUnityPlugin.loadBanner("banner-1", 0, null);
        awaitUnity("OnBannerLoadedCallback");
        OxUnityPlugin.showBanner("banner-1", null);
        unityMessages();
        View first = container(MaxAdView.class).getChildAt(0);

        OxUnityPlugin.destroyBanner("banner-1");
        unityMessages();
        assertNull(container(MaxAdView.class));
        // After a destroy the unit is no longer ready, and a new load must create a fresh ad view,
        // counted as a second loaded callback.
        assertTrue(!OxUnityPlugin.isBannerReady("banner-1"));

        OxUnityPlugin.loadBanner("banner-1", 0, null);
        unityMessages();
        OxUnityPlugin.showBanner("banner-1", null);
        unityMessages();
        assertNotSame(first, container(MaxAdView.class).getChildAt(0));
        assertEquals(2, countUnity("OnBannerLoadedCallback"));
    }

    @Test
    public void autoRefreshReloadsTheShownBannerOnlyWhileOn() {
        start(0);
        OxUnityPlugin.loadBanner("banner-1", 0, null);
        awaitUnity("OnBannerLoadedCallback");
        OxUnityPlugin.showBanner("banner-1", null);
        unityMessages();

        // 31 s of looper time is enough for one refresh of the shown banner, which shows up as a
        // second loaded callback.
        idle(31_000);
        unityMessages();
        assertEquals(2, countUnity("OnBannerLoadedCallback"));

        OxUnityPlugin.enableBannerAutoRefresh("banner-1", false);
        unityMessages();
        // With auto refresh off, 61 s of looper time brings no further load.
        idle(61_000);
        unityMessages();
        assertEquals(2, countUnity("OnBannerLoadedCallback"));
    }

    @Test
    public void maxExtraParametersAndTheApsBidReachTheAd() {
        start(0);
        OxUnityPlugin.loadMRec("mrec-1", 0, null);
        awaitUnity("OnMRecLoadedCallback");
        // The extra parameter is set after the load, yet it must still be on the ad view once the
        // MREC is shown.
        OxUnityPlugin.setMRecExtraParametersForMax("mrec-1", "content_url", "https://game.example/level");
        OxUnityPlugin.showMRec("mrec-1", null);
        unityMessages();

        MaxAdView ad = (MaxAdView) container(MaxAdView.class).getChildAt(0);
        assertEquals("https://game.example/level", ad.getExtraParameter("content_url"));
        // The local extra parameter amazon_ad_response is expected to be filled in on the MAX
        // view.
        assertNotNull(ad.getLocalExtraParameter("amazon_ad_response"));
    }
}
