/*
 * Opens the system account chooser instead of Twitter sign-in; the session comes from the chosen
 * account name, with no OAuth exchange.
 */
package com.twitter.sdk.android.core.identity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/** Stand-in for Twitter Kit's TwitterAuthClient: the system account chooser (request 140) takes the place of Twitter login. */
public class TwitterAuthClient {

    private static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null, null,
                false, null, null, null, null), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        String account = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (resultCode == Activity.RESULT_OK && account != null) {
            callback.success(new Result<>(new TwitterSession(account)));
        } else {
            callback.failure(new TwitterException("Authorization failed"));
        }
    }
}
