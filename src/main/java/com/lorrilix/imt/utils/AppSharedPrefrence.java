/*
 * Reads and writes app settings in one private SharedPreferences file named imt_prefs. Each method
 * opens that file through the given context, and each write uses apply, so the in-memory value
 * changes at once while the disk write happens in the background.
 */
package com.lorrilix.imt.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the session, the profile reply, filter choices and cached sizes in the app's SharedPreferences.
 */
public class AppSharedPrefrence {

    private static final String PREF_NAME = "imt_prefs";

    /**
     * Key names shared by callers; getString and putString also accept other keys, such as
     * device_id.
     */
    public static class PREF_KEY {
        public static final String OTP_SESSION_ID = "otp_session_id";
        public static final String USER_PROFILE_INFO = "user_profile_info";
        public static final String FB_TOKEN = "fb_token";
        public static final String TWITTER_TOKEN = "twitter_token";
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key returns an empty string, never null.
        return getPrefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static int getImageSize(Context context, String key) {
        // A missing size returns 0.
        return getPrefs(context).getInt(key, 0);
    }

    public static void putImageSize(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static void clearAllPrefs(Context context) {
        // Removes every key in this file, including the OTP session id sent as the authorization
        // header.
        getPrefs(context).edit().clear().apply();
    }
}
