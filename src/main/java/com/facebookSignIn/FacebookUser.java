package com.facebookSignIn;

/**
 * Plain holder of a Facebook profile; unset fields stay null.
 */
public class FacebookUser {

    public String name;
    public String email;
    public String profilePic;
    public String facebookID;
    public String token_for_business;
}
