package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit's TwitterSession: the account picked in place of a Twitter login. */
public class TwitterSession {

    private final String userName;
    private final long id;

    public TwitterSession(String account) {
        this.userName = account.split("@")[0];
        this.id = account.hashCode() & 0x7fffffffL;
    }

    public String getUserName() {
        return userName;
    }

    public long getId() {
        return id;
    }

    public String getAuthToken() {
        return "token:" + id;
    }
}
