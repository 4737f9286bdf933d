/* Stand-in for Google Sign-In's account (see GoogleSignIn). */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * getPhotoUrl always gives null here; Google's gives the account's photo, if set.
 */
public final class GoogleSignInAccount {
    private final String email;
    private final String givenName;
    private final String familyName;
    private final String id;

    GoogleSignInAccount(String email, String givenName, String familyName, String id) {
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getDisplayName() {
        return givenName + " " + familyName;
    }

    public String getId() {
        return id;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
