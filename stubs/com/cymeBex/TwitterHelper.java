package com.cymeBex;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Twitter sign-in helper. Sign-in fails unless a test has called
 * signInForTest; sign-out always succeeds (the response has no sign-out callback).
 */
public class TwitterHelper {

    private static TwitterUser account;
    private final TwitterResponse response;

    public TwitterHelper(String key, String secret, Activity activity, TwitterResponse response) {
        this.response = response;
    }

    /** Sets the account the next sign-ins return; null makes them fail. */
    public static void signInForTest(TwitterUser user) {
        account = user;
    }

    /** Reports the profile first, then the sign-in with the user's id and name. */
    public void performSignIn() {
        TwitterUser user = account;
        if (user == null) {
            response.onTwitterError();
            return;
        }
        response.onTwitterProfileReceived(user);
        response.onTwitterSignIn(String.valueOf(user.id), user.name);
    }

    public void SignOut() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
