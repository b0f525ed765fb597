package com.google.android.gms.common.api;

/** Stand-in for Google Play services' Api key (identity only). */
public final class Api<O> {
}
