/*
 * Checks MainActivity's hold on the Unity player across its lifecycle. After setup the player is
 * the content view's first child and UnityPlayer.currentActivity is the activity. An uncaught
 * exception on another thread is logged under the Crashlytics tag and then passed to the handler
 * that was default before setup. Destroying the activity quits the player and leaves it with no
 * children.
 */
package com.welsalin.parking3d;

import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTheUnityPlayerAsContentAndCurrent() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void uncaughtExceptionIsRecordedThenHandedToTheSystemHandler() throws Exception {
        // The previous default is saved and replaced by a recorder before setup, so the handler
        // the activity installs has something to hand on to; finally puts the old one back.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handed = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> handed[0] = exception);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            RuntimeException crash = new IllegalStateException("crash on a game thread");

            // A plain thread with no handler of its own falls to the default one, which runs on
            // the dying thread, so join waits until it has finished.
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            thread.join();

            ShadowLog.LogItem recorded = ShadowLog.getLogsForTag("Crashlytics").get(0);
            assertSame(crash, recorded.throwable);
            assertSame(crash, handed[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void destroyQuitsThePlayer() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        UnityPlayer player = (UnityPlayer) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);

        // Pause and stop come first, in the order Android uses before destroy.
        controller.pause().stop().destroy();

        // The quit must be the first line logged under the Unity tag in this test.
        assertEquals("player quit", ShadowLog.getLogsForTag("Unity").get(0).msg);
        assertEquals(0, player.getChildCount());
    }
}
