/*
 * Game activity that records uncaught exceptions with Crashlytics, sends sign-in results on to
 * GoogleSignIn, shuts down the player view when destroyed, and reports each touch before
 * dispatching it normally.
 */
package com.welsalin.parking3d;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.i_2;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.welsalin.signin.GoogleSignIn;

public class MainActivity extends i_2
{
    @Override
    protected void onCreate(Bundle bundle) {
        // Installed before super.onCreate so that exceptions thrown during startup are also
        // recorded. The handler records them, then hands them to the handler it replaced, which
        // ends the process.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> {
            FirebaseCrashlytics.getInstance().recordException(exception);
            if (previous != null) {
                previous.uncaughtException(thread, exception);
            }
        });
        super.onCreate(bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the sign-in request code is handled. Any other result is dropped, and
        // super.onActivityResult is not called.
        if (requestCode == GoogleSignIn.REQUEST_CODE)
            GoogleSignIn.handleActivityResult(this, data);
    }

    @Override
    public void onDestroy() {
        // If removeAllViews or quit throws, super.onDestroy is skipped and the exception is
        // swallowed.
        try {
            mUnityPlayer.removeAllViews();
            mUnityPlayer.quit();
            super.onDestroy();
        } catch(Exception e) {
        }
    }

    public boolean dispatchTouchEvent(MotionEvent me) {
        // Each touch is reported with this fixed label before dispatch. The return value is the
        // one from super.
        DetectTouchUtils.activityOnTouch("com.google.firebase",me);
        return super.dispatchTouchEvent(me);
    }
}
