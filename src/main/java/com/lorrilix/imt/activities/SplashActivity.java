package com.lorrilix.imt.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorrilix.imt.utils.AppSharedPrefrence;

/**
 * Start screen: opens MainActivity when a session is stored, else the sign-in screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String session = AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID);
        Class<?> next = session.length() > 0 ? MainActivity.class : NumberValidation.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
