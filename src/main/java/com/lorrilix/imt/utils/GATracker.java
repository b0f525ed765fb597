package com.lorrilix.imt.utils;

import android.content.Context;
import android.util.Log;

/**
 * Records screen views and events in the app log; no analytics SDK is used.
 */
public class GATracker {

    private static final String TAG = "GATracker";
    private static GATracker instance;

    public static synchronized GATracker getInstance(Context context) {
        if (instance == null) {
            instance = new GATracker();
        }
        return instance;
    }

    public void trackScreenView(String screenName) {
        Log.i(TAG, "screen view: " + screenName);
    }

    public void trackScreenEvent(String category, String action) {
        Log.i(TAG, "event: " + category + " / " + action);
    }
}
