// Stand-in for Google Identity: no account service here. beginSignIn hands back a pending intent
// whose intent carries an id token made from the requested server client id, as the account
// picker returns it; getSignInCredentialFromIntent reads it back, an intent with a saved password
// (extra stub.signin.password) instead gives a credential without an id token, and an intent with
// neither (the user cancelled) throws ApiException.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class Identity {
    static final String EXTRA_ID_TOKEN = "stub.signin.id_token";
    static final String EXTRA_PASSWORD = "stub.signin.password";

    public static SignInClient getSignInClient(Activity activity) {
        return new SignInClient(activity);
    }

    public static class SignInClient {
        private final Activity activity;

        SignInClient(Activity activity) {
            this.activity = activity;
        }

        public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
            BeginSignInRequest.GoogleIdTokenRequestOptions options = request.idTokenOptions;
            if (options == null || !options.supported || options.serverClientId == null) {
                return new Task<>(null, new ApiException("16: no id token request"));
            }
            String token = Base64.encodeToString(("aud=" + options.serverClientId).getBytes(),
                    Base64.NO_WRAP | Base64.URL_SAFE);
            Intent picker = new Intent("com.google.android.gms.auth.api.identity.SIGN_IN")
                    .setPackage(activity.getPackageName())
                    .putExtra(EXTRA_ID_TOKEN, token);
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, picker, PendingIntent.FLAG_IMMUTABLE);
            return new Task<>(new BeginSignInResult(pendingIntent), null);
        }

        public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
            String token = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
            if (token == null && (data == null || !data.hasExtra(EXTRA_PASSWORD))) {
                throw new ApiException("16: sign-in cancelled");
            }
            return new SignInCredential(token);
        }

        public Task<Void> signOut() {
            return new Task<>(null, null);
        }
    }
}
