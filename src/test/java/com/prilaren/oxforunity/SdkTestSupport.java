/*
 * Gives the ad tests a fresh SDK and a way to read back what Unity was told. startGameController
 * nulls static singletons and resets counters by reflection, then rewinds the JVM-wide process
 * lifecycle. It registers the process-lifecycle content provider, and only after all that builds
 * MainActivity. Unity's messages are read from ShadowLog's "Unity" tag: unityMessages first drains
 * the main looper and gives other threads time to post, awaitUnity polls it for up to two seconds,
 * and countUnity counts matches.
 */
package com.prilaren.oxforunity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.welsalin.parking3d.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the ad tests share: a fresh SDK (its singletons and the stand-ins' state live across tests
 * in one Robolectric sandbox), the game activity as the host starts it, and Unity's messages.
 */
public class SdkTestSupport {
    /**
     * Pairs of class name and static field, each set to null before the game starts so the object
     * is built again on next use. Each field must hold a reference type, since setting null into a
     * primitive throws IllegalArgumentException, which the catch below does not turn into an
     * AssertionError.
     */
    private static final String[][] SINGLETONS = {
            {"com.adsdk.android.ads.OxAdSdkManager", "instance"},
            {"com.prilaren.oxforunity.OxUnityAdManager", "instance"},
            {"com.adsdk.android.ads.internal.KeywordsManager", "instance"},
            {"com.adsdk.android.ads.provider.MaxSdkProvider", "instance"},
            {"com.adsdk.android.ads.provider.AdMobSdkProvider", "instance"},
            {"com.adsdk.android.ads.consent.OxAdSdkConsentManager", "instance"},
            {"com.applovin.sdk.AppLovinSdk", "instance"},
            {"com.applovin.sdk.AppLovinPrivacySettings", "hasUserConsent"},
            {"com.google.android.gms.ads.MobileAds", "status"},
            {"com.amazon.device.ads.AdRegistration", "appId"},
    };

    /**
     * Same start, handing back only the activity that setup() has already taken through create,
     * start and resume.
     */
    public static Activity startGame() {
        return startGameController().get();
    }

    /** Resets the SDK and starts the game activity with the manifest's providers. */
    public static ActivityController<MainActivity> startGameController() {
        // Every reset comes before buildActivity, so whatever the activity's creation touches
        // finds the cleared values.
        try {
            for (String[] singleton : SINGLETONS) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
            // setStatic boxes these values and reflection unboxes them into the field, so each
            // field must be a double or boolean, or its wrapper.
            setStatic("com.adsdk.android.ads.internal.LtvTracker", "lifetimeAdValue", -1d);
            setStatic("com.adsdk.android.ads.internal.ApsAdHelper", "initialized", false);
            setStatic("com.adsdk.android.ads.internal.DebugLog", "debug", false);
            // The map is cleared in place rather than replaced, so anything holding the same map
            // object sees it empty; a value that is not a Map fails the cast with
            // ClassCastException.
            Field counts = Class.forName("com.adsdk.android.ads.c.AdAnalytics").getDeclaredField("counts");
            counts.setAccessible(true);
            ((Map<?, ?>) counts.get(null)).clear();
            // The process lifecycle is one for the JVM: forget the previous test's activities and
            // observers.
            ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
            // With both counters at 0 and both flags true, the next activity start counts as the
            // process's first, so ON_START is dispatched again to the new registry.
            setField(owner, "mStartedCounter", 0);
            setField(owner, "mResumedCounter", 0);
            setField(owner, "mPauseSent", true);
            setField(owner, "mStopSent", true);
            setField(owner, "mRegistry", new LifecycleRegistry(owner));
        } catch (ReflectiveOperationException e) {
            // A missing class or field becomes an AssertionError, so the test fails at the reset
            // rather than later with a confusing state.
            throw new AssertionError(e);
        }
        // The provider attaches ProcessLifecycleOwner to the application under the manifest's
        // authority, and doing so before the activity is built lets it observe that activity's
        // lifecycle.
        Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class
                .asSubclass(ContentProvider.class), "com.welsalin.parking3d.lifecycle-process");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Writes a static field by name whatever its access; for a primitive field the value is
     * unboxed.
     */
    private static void setStatic(String className, String name, Object value) throws ReflectiveOperationException {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Looks only at the object's own runtime class, so a field declared in a superclass throws
     * NoSuchFieldException.
     */
    private static void setField(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * The connectivity service then reports no active network; nothing here switches it back on.
     */
    public static void networkOff() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Lets the main looper run the given time. */
    public static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task falling due in that
        // span, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Unity's messages so far, after posted work and the plugin's callback threads have run. */
    public static List<String> unityMessages() {
        // Four rounds of draining the main looper and sleeping 30 ms let work that other threads
        // post to the main looper arrive and run before the log is read.
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // The list holds every Unity-tagged line logged so far in the test, not only lines that
        // are new since the last call.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The first message to Unity that holds every given part, waiting up to 2 s for it. */
    public static String awaitUnity(String... parts) {
        // Each pass costs at least 120 ms of sleeping inside unityMessages, so a 2000 ms deadline
        // allows about seventeen passes at most.
        long end = System.currentTimeMillis() + 2000;
        // As a do-while loop, it checks the messages at least once even when the deadline has
        // already passed.
        do {
            for (String message : unityMessages()) {
                boolean all = true;
                for (String part : parts) {
                    // A message matches only when it contains every part; called with no parts,
                    // the first message matches.
                    all &= message.contains(part);
                }
                if (all) {
                    return message;
                }
            }
        } while (System.currentTimeMillis() < end);
        // fail throws, so the return below is never reached; it is there only because the method
        // must return a value.
        fail("Unity got no message with " + String.join(", ", parts) + ": " + unityMessages());
        return null;
    }

    public static long countUnity(String part) {
        // The same draining as unityMessages runs first; a message holding part twice still counts
        // once.
        return unityMessages().stream().filter(m -> m.contains(part)).count();
    }
}
