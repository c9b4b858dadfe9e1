package com.googleSignIn;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.auth.FirebaseUser;

/**
 * Stand-in for the Google (Firebase) sign-in helper. Sign-in fails unless a test has called
 * signInForTest; sign-out always succeeds.
 */
public class GoogleSignInHelper {

    private static FirebaseUser account;
    private static String provider;
    private static String token;
    private final GoogleAuthResponse response;

    public GoogleSignInHelper(Activity activity, GoogleAuthResponse response) {
        this.response = response;
    }

    /** Sets the account the next sign-ins return; a null user makes them fail. */
    public static void signInForTest(FirebaseUser user, String idProvider, String idToken) {
        account = user;
        provider = idProvider;
        token = idToken;
    }

    public void SignIn(Activity activity) {
        if (account == null) {
            response.onGoogleAuthSignInFailed();
        } else {
            response.onGoogleAuthSignIn(account, provider, token);
        }
    }

    public void SignOut() {
        response.onGoogleAuthSignOut(true);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
