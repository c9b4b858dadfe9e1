/*
 * Callback contract for Twitter sign-in results, errors and received profile data.
 */
package com.cymeBex;

public interface TwitterResponse
{
    public void onTwitterSignIn(String userName, String screenName);
    public void onTwitterError();
    public void onTwitterProfileReceived(TwitterUser twitterUser);
}
