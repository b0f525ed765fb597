package com.google.android.gms.plus.model.people;

/** Stand-in for the Google+ Person type (type only). */
public interface Person {
}
