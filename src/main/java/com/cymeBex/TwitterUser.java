/*
 * Plain holder of Twitter profile fields, public and mutable, with no behavior.
 */
package com.cymeBex;

public class TwitterUser {

    public long id;
    public String name;
    public String email;
    public String pictureUrl;
    public String bannerUrl;
    public String description;
    public String language;
}
