package com.facebook;

/** Stand-in for the Facebook SDK's AccessToken: holds the account picked in place of a Facebook login. */
public class AccessToken {

    final String userId;
    final String account;

    public AccessToken(String account) {
        this.account = account;
        this.userId = String.valueOf(account.hashCode() & 0x7fffffff);
    }

    @Override
    public String toString() {
        return "{AccessToken user:" + userId + "}";
    }
}
