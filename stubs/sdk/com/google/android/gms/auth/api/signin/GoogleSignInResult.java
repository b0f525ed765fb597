/*
 * Holds only the account, with no status.
 */
package com.google.android.gms.auth.api.signin;

/** Stand-in for Google sign-in's result. */
public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
