package com.facebookSignIn;

/**
 * Callbacks for Facebook sign-in: failure, success, profile, sign-out.
 */
public interface FacebookResponse
{
    public void onFbSignInFail();
    public void onFbSignInSuccess();
    public void onFbProfileReceived(FacebookUser facebookUser);
    public void onFBSignOut();
}
