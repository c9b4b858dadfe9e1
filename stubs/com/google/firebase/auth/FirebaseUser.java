package com.google.firebase.auth;

import android.net.Uri;

/**
 * Stand-in for Firebase's signed-in user: name, email and photo address.
 */
public class FirebaseUser {

    private final String displayName;
    private final String email;
    private final String photoUrl;

    public FirebaseUser(String displayName, String email, String photoUrl) {
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    /** Null when no photo address was given. */
    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
