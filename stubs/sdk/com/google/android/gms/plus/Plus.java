package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/** Stand-in for the Google+ API (shut down in 2019): compiles, and has no current person. */
public final class Plus {

    public static final Api<Void> API = new Api<>();
    public static final People PeopleApi = new People();

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return null;
        }
    }
}
