/*
 * Reports whether the device has a connected active network, through one lazily created shared
 * instance. The instance holds no state; the caller's Context is used only to look up the
 * connectivity service on each call.
 */
package com.lorrilix.imt.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has an active network connection.
 */
public class NetworkConnection {

    private static NetworkConnection instance;

    public static synchronized NetworkConnection getInstance() {
        if (instance == null) {
            instance = new NetworkConnection();
        }
        return instance;
    }

    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both give false rather than an
        // exception.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
