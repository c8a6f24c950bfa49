package com.welsalin.signin;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInRequest.GoogleIdTokenRequestOptions;
import com.google.android.gms.auth.api.identity.BeginSignInRequest.PasswordRequestOptions;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.welsalin.utils.CallBridge;

/**
 * Results reach the game only through CallBridge.SendGoogleSignInRsp. An empty string means
 * failure; anything else is the ID token.
 */
public class GoogleSignIn {
    /**
     * Must match the code MainActivity checks in onActivityResult. It is passed to
     * startIntentSenderForResult.
     */
    public static final int REQUEST_CODE = 100;

    /**
     * The manifest meta-data key google_web_client_id holds a string resource id, not the id text
     * itself. Returns null if the package lookup fails or the key is missing.
     */
    private static String getWebClientId(Activity activity) {
        try {
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            int resId = applicationInfo.metaData.getInt("google_web_client_id");
            return activity.getString(resId);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Tracing is disabled.
    private static void trace(String message) {
    }

    private static void sendFailure() {
        trace("notifyFailed");
        CallBridge.SendGoogleSignInRsp("");
    }

    private static void sendSuccess(String userData) {
        trace("notifySuccess");
        CallBridge.SendGoogleSignInRsp(userData);
    }

    /**
     * Every ApiException reports failure to the game, and so does a credential without an ID token
     * (a saved password).
     */
    public static void handleActivityResult(Activity activity, Intent data){
        try {
            SignInCredential credential = Identity.getSignInClient(activity).getSignInCredentialFromIntent(data);
            if (TextUtils.isEmpty(credential.getGoogleIdToken())) {
                sendFailure();
            } else {
                sendSuccess(credential.getGoogleIdToken());
            }
        } catch (ApiException e){
            sendFailure();
        }
    }

    public static void signIn(Activity activity){
        trace( "signIn");
        String clientId = getWebClientId(activity);
        // A missing or empty client id fails at once, without contacting the sign-in client.
        if (TextUtils.isEmpty(clientId)) {
            sendFailure();
            return;
        }
        Identity.getSignInClient(activity).beginSignIn(BeginSignInRequest.builder()
            .setPasswordRequestOptions(PasswordRequestOptions.builder()
                .setSupported(true)
                .build())
            .setGoogleIdTokenRequestOptions(GoogleIdTokenRequestOptions.builder()
                .setSupported(true)
                // Your server's client ID, not your Android client ID.
                .setServerClientId(clientId)
                // Show all accounts, not only those previously used to sign in.
                .setFilterByAuthorizedAccounts(false)
                .build())
            // Automatically sign in when exactly one credential is retrieved.
            .setAutoSelectEnabled(true)
            .build()).addOnSuccessListener(result -> {
                trace("onSuccess");
                try {
                    // The outcome arrives later in MainActivity.onActivityResult under
                    // REQUEST_CODE.
                    activity.startIntentSenderForResult(result.getPendingIntent().getIntentSender(), REQUEST_CODE, null, 0, 0, 0);
                } catch(IntentSender.SendIntentException e) {
                    e.printStackTrace();
                    sendFailure();
                }
            }).addOnFailureListener((e) -> {
                // Every failure path sends the same empty response, so the game cannot tell the
                // causes apart.
                Log.e("GoogleSignIn", "failed:"+e);
                sendFailure();
            });
    }

    /**
     * No response is sent to the game for sign-out.
     */
    public static void signOut(Activity activity) {
        Identity.getSignInClient(activity).signOut();
    }
}
