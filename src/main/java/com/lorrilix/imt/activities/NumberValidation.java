/*
 * Signs a user in with a one-time code. The send-code and verify buttons both go through
 * sendRequest, which posts the mobile number (and on verify the entered code) and tags the call
 * with REQ_SEND or REQ_VERIFY. onResponse uses that tag: after a successful send it moves focus to
 * the code field, and after a successful verify it stores the returned session_id and the whole
 * reply in preferences. It then returns RESULT_OK to a caller that started it for a result, or
 * opens MainActivity otherwise, and finishes either way.
 */
package com.lorrilix.imt.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.lorrilix.imt.R;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.lorrilix.imt.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in: sends a one-time code to the mobile number, verifies it and stores the session.
 */
public class NumberValidation extends AppCompatActivity implements ApiResponseListener {

    /**
     * Codes passed with each request and echoed to onResponse to tell a send reply from a verify
     * reply.
     */
    private static final int REQ_SEND = 1, REQ_VERIFY = 2;
    private EditText et_mobile, et_otp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_validation);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_otp = (EditText) findViewById(R.id.et_otp);
        findViewById(R.id.btn_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest(ApiConstants.API_ADDRESS.SEND_OTP.path, REQ_SEND);
            }
        });
        findViewById(R.id.btn_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest(ApiConstants.API_ADDRESS.VERIFY_OTP.path, REQ_VERIFY);
            }
        });
    }

    private void sendRequest(String path, int requestCode) {
        String mobile = et_mobile.getText().toString().trim();
        // Without a mobile number no request is sent; the code field itself is not checked before
        // verifying.
        if (mobile.length() == 0) {
            AppUtils.showToast(this, getString(R.string.mobile_number));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        if (requestCode == REQ_VERIFY)
            params.put("otp", et_otp.getText().toString().trim());
        Map<String, String> header = new HashMap<>();
        // No authorization header is sent, because no session exists until verification succeeds.
        header.put("appinventiv", "lorrilix");
        ApiCall.getInstance().makePostRequest(this, path, params, header, this, "otp", requestCode);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        try {
            JSONObject json = new JSONObject(response);
            // Any code other than 200, for either request, shows the server's error_string and
            // leaves the screen as it is.
            if (json.optInt("error_code") != 200) {
                AppUtils.showToast(this, json.optString("error_string"));
            } else if (requestCode == REQ_SEND) {
                AppUtils.showToast(this, json.optString("error_string"));
                et_otp.requestFocus();
            } else {
                // getString throws when session_id is missing, so nothing is stored and the screen
                // stays open. The stored id is what other screens send as their authorization
                // header.
                AppSharedPrefrence.putString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID, json.getString("session_id"));
                AppSharedPrefrence.putString(this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                // getCallingActivity is non-null only when this screen was started for a result,
                // which sends the caller back instead of opening a new MainActivity.
                if (getCallingActivity() != null)
                    setResult(RESULT_OK);
                else
                    startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        // Both requests report any failure the same way.
        AppUtils.showToast(this, getString(R.string.no_internet_connection));
    }
}
