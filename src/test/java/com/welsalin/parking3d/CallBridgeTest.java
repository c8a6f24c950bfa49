/*
 * Checks CallBridge's static helpers and DensityUtils against a started MainActivity: the reported
 * time zone, where openFbPage sends the user given which apps can view which URI, and the
 * dp-to-pixel conversion. handles registers a viewer activity in the package manager for one exact
 * VIEW intent. openPage calls openFbPage, drains the main looper and returns the next started
 * intent, or null when nothing was started.
 */
package com.welsalin.parking3d;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.welsalin.utils.CallBridge;
import com.welsalin.utils.DensityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallBridgeTest {
    private Activity activity;
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        packages = shadowOf(activity.getPackageManager());
    }

    /**
     * Resolution matches on the intent's action and data as given, so only this exact URI resolves
     * to the package.
     */
    private void handles(String uri, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ViewActivity";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    private Intent openPage() {
        CallBridge.openFbPage("1234", "parking3d");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void timeZoneIsTheDefaultZoneId() {
        // setDefault changes the JVM-wide default zone, whose ID getTimeZone must report
        // unchanged.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        assertEquals("Asia/Tokyo", CallBridge.getTimeZone());
    }

    @Test
    public void facebookPageOpensInTheFacebookAppWhenOneHandlesIt() {
        handles("fb://page/1234", "com.facebook.katana");

        Intent started = openPage();

        assertEquals("fb://page/1234", started.getDataString());
    }

    @Test
    public void facebookPageOpensOnTheWebOtherwise() {
        handles("https://www.facebook.com/parking3d", "org.browser");

        Intent started = openPage();

        assertEquals("https://www.facebook.com/parking3d", started.getDataString());
    }

    @Test
    public void facebookPageNeverOpensThisApp() {
        // When the web page's only handler is this app's own package, openFbPage starts nothing at
        // all.
        handles("https://www.facebook.com/parking3d", activity.getPackageName());

        assertNull(openPage());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpConvertsByTheDisplayDensity() {
        // xhdpi has a density of 2.0, so 16 dp becomes exactly 32 px, and the zero tolerance
        // demands that exact float.
        assertEquals(32f, DensityUtils.dpToPx(activity, 16f), 0f);
    }
}
