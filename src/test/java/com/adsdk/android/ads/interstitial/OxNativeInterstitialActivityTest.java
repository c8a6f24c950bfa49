/*
 * Robolectric tests of the full-screen native ad screen, which gets its ad view and ad object from
 * static setters called before launch. The first test checks that the ad sits under a countdown
 * skip view that closes the screen only after five seconds of looper time, and that tearing the
 * screen down releases the ad. The second checks that a recreated screen re-adds the same view.
 */
package com.adsdk.android.ads.interstitial;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adsdk.internal.CountdownSkipView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OxNativeInterstitialActivityTest {

    @Test
    public void showsTheAdUnderACountdownThatClosesOnlyAfterFiveSeconds() {
        View ad = new TextView(RuntimeEnvironment.getApplication());
        // A one-element array lets the lambda count destroy calls, since a lambda may only capture
        // effectively final locals.
        int[] destroyed = {0};
        OxNativeInterstitialActivity.setNativeAdView(ad);
        OxNativeInterstitialActivity.setNativeAd(() -> destroyed[0]++);

        ActivityController<OxNativeInterstitialActivity> controller =
                Robolectric.buildActivity(OxNativeInterstitialActivity.class).setup();
        OxNativeInterstitialActivity activity = controller.get();
        ViewGroup root = activity.findViewById(com.prilaren.core.R.id.root_view);
        assertSame(ad, root.getChildAt(0));
        assertTrue(root.getChildAt(1) instanceof CountdownSkipView);

        View countdown = root.getChildAt(1);
        // 4.9 s of main-looper time is just short of the countdown, so this click must not finish
        // the screen; another 0.2 s brings the total to 5.1 s.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(4900));
        countdown.performClick();
        assertFalse(activity.isFinishing());

        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(200));
        countdown.performClick();
        assertTrue(activity.isFinishing());

        controller.pause().stop().destroy();
        // Teardown is expected to destroy the ad exactly once and clear the static reference, so a
        // later screen cannot pick up a released ad.
        assertEquals(1, destroyed[0]);
        assertNull(OxNativeInterstitialActivity.nativeAd);
    }

    @Test
    public void aRecreatedScreenShowsTheAdAgain() {
        View ad = new TextView(RuntimeEnvironment.getApplication());
        OxNativeInterstitialActivity.setNativeAdView(ad);
        ActivityController<OxNativeInterstitialActivity> controller =
                Robolectric.buildActivity(OxNativeInterstitialActivity.class).setup();

        // recreate() builds a new activity instance, and the static view must still be attached to
        // it.
        controller.recreate();
        ViewGroup root = controller.get().findViewById(com.prilaren.core.R.id.root_view);
        assertSame(ad, root.getChildAt(0));
    }
}
