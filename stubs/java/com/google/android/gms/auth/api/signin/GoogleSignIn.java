/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth), which can't be had here: a sign-in
 * service is not rebuilt. The sign-in screen's part is played by whoever answers the sign-in intent:
 * a result carrying EXTRA_EMAIL (and the names and id) signs that account in; a result without one
 * fails with an ApiException.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String EXTRA_EMAIL = "signin.email";
    public static final String EXTRA_GIVEN_NAME = "signin.given_name";
    public static final String EXTRA_FAMILY_NAME = "signin.family_name";
    public static final String EXTRA_ID = "signin.id";
    /** The status code of a sign-in that was cancelled or named no account. */
    public static final int SIGN_IN_CANCELLED = 12501;

    /**
     * Kept only in memory here, so it is lost when the process ends; Google Sign-In remembers it
     * across restarts.
     */
    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_EMAIL) == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        lastAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_GIVEN_NAME), data.getStringExtra(EXTRA_FAMILY_NAME),
                data.getStringExtra(EXTRA_ID));
        return new Task<>(lastAccount, null);
    }
}
