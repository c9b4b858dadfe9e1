package com.facebookSignIn;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Facebook sign-in helper. Sign-in fails unless a test has called
 * signInForTest; sign-out always succeeds.
 */
public class FacebookHelper {

    private static FacebookUser account;
    private final FacebookResponse response;

    public FacebookHelper(Activity activity, String fields, FacebookResponse response) {
        this.response = response;
    }

    /** Sets the account the next sign-ins return; null makes them fail. */
    public static void signInForTest(FacebookUser user) {
        account = user;
    }

    public void performSignIn(Activity activity) {
        FacebookUser user = account;
        if (user == null) {
            response.onFbSignInFail();
            return;
        }
        response.onFbSignInSuccess();
        response.onFbProfileReceived(user);
    }

    public void performSignOut() {
        response.onFBSignOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
