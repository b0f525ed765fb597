package com.google.android.gms.common;

/** Stand-in for Google Play services' ConnectionResult (type only). */
public class ConnectionResult {
}
