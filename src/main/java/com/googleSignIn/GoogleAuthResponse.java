package com.googleSignIn;

import com.google.firebase.auth.FirebaseUser;

/**
 * Callbacks for Google sign-in: success with the user, provider id and id token, failure,
 * sign-out.
 */
public interface GoogleAuthResponse
{
    public void onGoogleAuthSignIn(FirebaseUser user, String idProvider, String idToken);
    public void onGoogleAuthSignInFailed();
    public void onGoogleAuthSignOut(boolean isSuccess);
}
