/*
 * Shows and edits the signed-in user's profile on two screens. The first-time screen fills name,
 * email and birth date from a Facebook, Twitter or Google sign-in and submits them. On the profile
 * screen the fields unlock for editing. Every update goes through ApiCall, and onResponse stores
 * the returned JSON in shared preferences under USER_PROFILE_INFO, which onCreate reads on the
 * next launch to choose the screen. The field count drives editing: the edit tap that makes it 1
 * unlocks the fields and the photo picker, the tap that makes it 2 submits, a successful save
 * resets it to 0 and a failure sets it back to 1. A new photo goes from the camera or gallery
 * through the cropper into the field file, which switches the submit to a multipart upload.
 */
package com.lorrilix.imt.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.imt.R;
import com.lorrilix.imt.application.NexgTvApplication;
import com.lorrilix.imt.fragments.DatePickerFragment;
import com.lorrilix.imt.imagecropper.Crop;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.lorrilix.imt.utils.AppUtils;
import com.lorrilix.imt.utils.LruBitmapCache;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends AppCompatActivity implements ApiResponseListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the gallery chooser; onActivityResult sends its result to the cropper.
     * PICK_FROM_CAMERA, RC_SIGN_IN, TWITTER, FB and Crop.REQUEST_CROP are the other codes that the
     * same switch tells apart, so no two may share a value.
     */
    private static final int PICK_FROM_FILE = 3;
    private Toolbar toolbar;
    private ImageView edit;
    private TextView email, emailId, birthday, birthdayValue;
    private View line_name, line_email, line_birthday;
    /**
     * Where the camera app is told to write its photo; openCamera sets it and onActivityResult
     * hands it to beginCrop once the camera returns RESULT_OK.
     */
    private Uri mImageCaptureUri;

    private static final int PICK_FROM_CAMERA = 1;
    /**
     * Filled by the social sign-in callbacks and copied into the first-time screen by
     * setProfileInfo(); dob is written into dobET only when it is non-empty.
     */
    private String userEmail = "", dob = "", name = "";
    private ScrollView loginLayoutSV, nonLoginLayoutSV;
    private FrameLayout editIV;
    private EditText et_birthdayValue;
    private EditText nameET, etEmailId, dobET, userNameET, emailET;
    private ImageView profileImageIV;
    private FrameLayout picImageFL;
    private CallbackManager callbackManager;
    /**
     * The last successful server reply as saved in preferences; onCreate reads its error_code and
     * result.first_name to decide which screen to show.
     */
    private String profileResponse;
    /**
     * Built once in onCreate and sent with every JSON POST; its authorization entry is the OTP
     * session id read from preferences. The multipart upload call is not given this map.
     */
    private Map<String, String> header;
    private RelativeLayout userImageRL;
    private ProgressDialog progressDialog;
    /**
     * Shared between the social sign-in callbacks and getDataForUpdateProfile, which adds to it
     * without clearing it, so the fb_id, tw_id and g_id put by a sign-in are still there at submit
     * time. updateName replaces it with a fresh map instead.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Path of the cropped image file, taken from the crop output Uri in handleCrop and decoded
     * from there.
     */
    private String thumbNailImage = "";
    /**
     * The cropped picture written by resizeProfilePic, or null when there is no new picture. A
     * non-null value makes updateName use the multipart request (code 10); tapping the cross
     * clears it.
     */
    private File file = null;
    /**
     * Edit-mode counter for the profile screen. Example: the first edit tap moves it from 0 to 1
     * and unlocks the fields; the second tap moves it to 2 and updateName submits. Success resets
     * it to 0, and an empty name or an error sets it back to 1.
     */
    private int count = 0;
    /**
     * Pattern: two-digit day, full month name, four-digit year, in the default locale. Both date
     * pickers write this text, and AppUtils.getUserDob receives it when the value is sent.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
    /**
     * Set by the cross on the photo picker; while true, updateName adds isRemoveImage=1 to the
     * request. A success response clears it.
     */
    private Boolean isCrossClicked = false;
    /**
     * Picture URL from a Facebook or Google sign-in; getDataForUpdateProfile sends it as
     * social_image_url when it is not null.
     */
    private String userProfilePicUrl;
    /**
     * Linked-account ids read from the server result in setProfileInfo(String); if fb_id or
     * gplus_id is non-empty, the email field stays locked in edit mode.
     */
    private String fb_id = "", gplus_id = "", twitter_id = "";

    /**
     * Created anew on each Twitter tap; onActivityResult forwards TWITTER results to it, so it is
     * non-null only after loginViaFabricTwitter has run.
     */
    private TwitterAuthClient authClient;
    /**
     * Built in initializeGoogleApiClient with both the sign-in API and Plus.API; the RC_SIGN_IN
     * result is handled only while it is connected with Plus.API.
     */
    private GoogleApiClient mGoogleApiClient;
    private static final int RC_SIGN_IN = 0;
    private boolean mIntentInProgress;
    private boolean mSignInClicked;
    private ConnectionResult mConnectionResult;
    private static final int TWITTER = 140;
    /**
     * Request code whose results go to callbackManager, so the Facebook SDK can complete its login
     * and call the callback registered in LoginViaFacebook.
     */
    private static final int FB = 64206;
    /**
     * Crop destination chosen in beginCrop; the REQUEST_CROP branch reads this field rather than
     * the result intent, so it must be set before the cropper starts.
     */
    private Uri outputUri;

    /**
     * Sets up both sign-in helpers first; the CallbackManager created there is the object
     * onActivityResult forwards FB results to. It then binds the views and picks the screen from
     * the saved profile.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        //Login via facebook
        LoginViaFacebook();
        initializeGoogleApiClient();
        // setStatusBarColor exists from API 21, and it only takes effect when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and the translucent status flag is cleared.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.tab_tv_guide_dark));
        }

        // One dialog serves every request: it is shown before a call and dismissed in onResponse,
        // in onError, or where an empty name stops the call.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dialog_msg));

        //toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle((getResources().getString(R.string.my_Profile)));
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
            toolbar.setNavigationIcon(R.drawable.back1);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        toolbar.setBackgroundColor(Color.TRANSPARENT);

        //initialization
        loginLayoutSV = (ScrollView) findViewById(R.id.sv_login);
        nonLoginLayoutSV = (ScrollView) findViewById(R.id.sv_non_login);
        edit = (ImageView) findViewById(R.id.iv_edit);
        email = (TextView) findViewById(R.id.tv_email);
        etEmailId = (EditText) findViewById(R.id.et_email_id);
        birthday = (TextView) findViewById(R.id.tv_birthday);
        line_name = findViewById(R.id.name_line);
        line_email = findViewById(R.id.email_line);
        line_birthday = findViewById(R.id.birthday_line);
        line_birthday.setOnClickListener(this);
        birthday.setOnClickListener(this);
        et_birthdayValue = (EditText) findViewById(R.id.et_birthday_value);
        et_birthdayValue.setOnClickListener(this);
        editIV = (FrameLayout) findViewById(R.id.profile_edit_frame);
        edit.setBackgroundResource(R.drawable.ic_edit);
        editIV.setOnClickListener(this);
        nameET = (EditText) findViewById(R.id.profile_name);
        // The profile-screen fields start disabled; makeTextViewEditable unlocks them on the first
        // edit tap, and onResponse disables them again after a save.
        nameET.setEnabled(false);
        nameET.setOnClickListener(this);
        etEmailId.setEnabled(false);
        et_birthdayValue.setEnabled(false);
        dobET = (EditText) findViewById(R.id.et_dob);
        profileImageIV = (ImageView) findViewById(R.id.profile_image);
        picImageFL = (FrameLayout) findViewById(R.id.fl_pic_image);
        userNameET = (EditText) findViewById(R.id.et_name);
        emailET = (EditText) findViewById(R.id.et_email);
        userImageRL = (RelativeLayout) findViewById(R.id.rl_image_bg);

        // A non-null value means a profile was saved by an earlier successful response.
        profileResponse = AppSharedPrefrence.getString(MyProfileActivity.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        //if app was already login
        if (profileResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(profileResponse);
                // Error codes 200 and 212 count as success in every handler of this class. For any
                // other code neither screen's visibility is set here.
                if (jsonObject.getString("error_code").equals("200") ||
                        jsonObject.getString("error_code").equals("212")) {

                    JSONObject jsonImage = jsonObject.getJSONObject("result");

                    // An empty first name means the profile was never completed, so the first-time
                    // screen with the social buttons is shown; otherwise the saved JSON fills the
                    // profile screen.
                    if (jsonImage.getString("first_name").equalsIgnoreCase("") ||
                            jsonImage.getString("first_name") == null) {
                        loginLayoutSV.setVisibility(View.VISIBLE);
                        nonLoginLayoutSV.setVisibility(View.GONE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Window window = getWindow();
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            window.setStatusBarColor(getResources().getColor(R.color.tab_tv_guide_dark));
                        }

                        toolbar.setBackgroundColor(getResources().getColor(R.color.tab_tv_guide));
                    } else {
                        nonLoginLayoutSV.setVisibility(View.VISIBLE);
                        loginLayoutSV.setVisibility(View.GONE);
                        setProfileInfo(profileResponse);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        //for first login screen.
        else {
            // Nothing saved yet, so the first-time screen is shown with its own toolbar colour.
            loginLayoutSV.setVisibility(View.VISIBLE);
            nonLoginLayoutSV.setVisibility(View.GONE);
            toolbar.setBackgroundColor(Color.parseColor("#29303f"));
        }

        //for header
        header = new HashMap<>();
        // The authorization value is read once here, so a session id stored later in preferences
        // is not picked up until the activity is recreated.
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        //onclick listeners
        dobET.setOnClickListener(this);
        et_birthdayValue.setOnClickListener(this);
        profileImageIV.setOnClickListener(this);
        ((FrameLayout) findViewById(R.id.fl_fb)).setOnClickListener(this);
        ((FrameLayout) findViewById(R.id.fl_twitter)).setOnClickListener(this);
        ((FrameLayout) findViewById(R.id.fl_google_plus)).setOnClickListener(this);
        ((FrameLayout) findViewById(R.id.fl_go_to_next)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_cross)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_gallery)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_camera)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_image_bg)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.ll_info)).setOnClickListener(this);


        // The keyboard Done key on the profile email field acts like one more edit tap: it raises
        // count, and at 2 updateName submits.
        etEmailId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    count++;
                    updateName();
                    AppUtils.hideKeyBoard(MyProfileActivity.this);
                    handled = true;
                }
                return handled;

            }
        });
        // The keyboard Done key on the first-time email field submits that screen, just as the
        // next arrow does.
        emailET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    getDataForUpdateProfile();
                    AppUtils.hideKeyBoard(MyProfileActivity.this);
                    handled = true;
                }
                return handled;

            }
        });
    }

    /**
     * Handle the make text view editable
     */
    private void makeTextViewEditable() {

        // Acts only on the tap that moves count from 0 to 1; on the next tap updateName acts
        // instead, so one tap never does both.
        if (count == 1) {
            et_birthdayValue.setEnabled(true);

            et_birthdayValue.requestFocus();

            et_birthdayValue.setFocusable(true);
            et_birthdayValue.setClickable(true);

            // Accounts linked to Facebook or Google keep their email locked; the empty branch
            // leaves etEmailId disabled.
            if (!fb_id.equalsIgnoreCase("") || !gplus_id.equalsIgnoreCase("")) {

            } else {
                etEmailId.setFocusableInTouchMode(true);
                etEmailId.setEnabled(true);

                etEmailId.setFocusable(true);
                etEmailId.setClickable(true);
                etEmailId.setFocusableInTouchMode(true);
                etEmailId.setCursorVisible(true);
                etEmailId.requestFocus();
                line_email.setVisibility(View.VISIBLE);
            }

            // Edit mode switches the header, toolbar and status bar to the profile colours and
            // shows the underline views; onResponse hides the lines again.
            userImageRL.setBackgroundColor(getResources().getColor(R.color.color_profile_bg));

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.dark_grey));
            }

            toolbar.setBackgroundColor(getResources().getColor(R.color.color_profile_bg));
            line_name.setVisibility(View.VISIBLE);
            line_birthday.setVisibility(View.VISIBLE);
        }
    }

    /**
     * updates the user name if user clciks on edit button
     */
    private void updateName() {

        // Submits only when count has reached 2. The cross branch also sends pin="" and
        // isRemoveImage=1; otherwise both branches build the same fresh params from the
        // profile-screen fields.
        if (count == 2) {

            //profile image was removed
            if (isCrossClicked) {
                progressDialog.show();
                params = new HashMap<>();
                params.put("pin", "");
                params.put("first_name", nameET.getText().toString().trim());
                // An address that fails Patterns.EMAIL_ADDRESS only raises a toast and is left out
                // of params; the request goes on without an email key.
                if (etEmailId.getText().toString().length() > 0) {
                    if (android.util.Patterns.EMAIL_ADDRESS.matcher(etEmailId.getText().toString().trim()).matches()) {
                        params.put("email", etEmailId.getText().toString().trim());
                    } else {
                        Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_SHORT).show();
                    }
                }
                // The displayed birth date is converted with AppUtils.getUserDob before sending;
                // an empty field sends no dob.
                if (et_birthdayValue.getText().toString().length() > 0) {
                    params.put("dob", AppUtils.getUserDob(et_birthdayValue.getText().toString().trim()));
                }

                progressDialog.show();
                params.put("isRemoveImage", "1");
                params.put("plateform", "mobile_app");
                params.put("catlogue", AppConstants.catlogue);
                // An empty name cancels the save. The dialog is dismissed and count drops back to
                // 1, so the screen stays in edit mode and the next edit tap makes it 2 again.
                if (nameET.getText().toString().trim() != null && !nameET.getText().toString().trim().equalsIgnoreCase("")) {
                    // With no cropped file this is a JSON POST with header and result code 3; with
                    // a file it is a multipart upload with result code 10. onResponse tells them
                    // apart by these codes.
                    if (file == null) {
                        ApiCall.getInstance().makePostRequest(MyProfileActivity.this, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, header,
                                MyProfileActivity.this, "ProfileActivity", 3);
                    } else {
                        ApiCall.getInstance().makeMultiPartRequest(MyProfileActivity.this, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, file, params, MyProfileActivity.this, "ProfileActivity", 10);
                    }
                } else {
                    progressDialog.dismiss();
                    count = 1;
                    Toast.makeText(this, R.string.tv_enter_details, Toast.LENGTH_SHORT).show();
                }
            } else {


                // Same request as above, but without pin or isRemoveImage, so the server is not
                // asked to drop the image.
                params = new HashMap<>();
                progressDialog.show();
                params.put("first_name", nameET.getText().toString().trim());
                if (etEmailId.getText().toString().length() > 0) {
                    if (android.util.Patterns.EMAIL_ADDRESS.matcher(etEmailId.getText().toString().trim()).matches()) {
                        params.put("email", etEmailId.getText().toString().trim());
                    } else {
                        Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_SHORT).show();
                    }
                }
                if (et_birthdayValue.getText().toString().length() > 0) {
                    params.put("dob", AppUtils.getUserDob(et_birthdayValue.getText().toString().trim()));
                }

                params.put("plateform", "mobile_app");
                params.put("catlogue", AppConstants.catlogue);
                if (nameET.getText().toString().trim() != null && !nameET.getText().toString().trim().equalsIgnoreCase("")) {
                    if (file == null) {
                        ApiCall.getInstance().makePostRequest(MyProfileActivity.this, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, header,
                                MyProfileActivity.this, "ProfileActivity", 3);
                    } else {
                        ApiCall.getInstance().makeMultiPartRequest(MyProfileActivity.this, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, file, params, MyProfileActivity.this, "ProfileActivity", 10);
                    }
                } else {
                    progressDialog.dismiss();
                    count = 1;
                    Toast.makeText(this, R.string.tv_enter_details, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * square file for profile pic
     *
     * @param bitmap
     * @param fileName
     * @return the saved file, or null if it could not be written
     */
    private File resizeProfilePic(Bitmap bitmap, String fileName) {
        // Writes the bitmap as JPEG at quality 100 into the app's internal files directory under
        // fileName.jpg, keeping its current dimensions. Any exception makes the result null, which
        // leaves updateName on the plain POST path.
        File dir = NexgTvApplication.getInstance().getFilesDir();
        File f = new File(dir, fileName + ".jpg");
        // try-with-resources closes the stream even if compress or flush throws.
        try (OutputStream os = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
        } catch (Exception e) {
            f = null;
        }
        return f;
    }

    @Override
    public void onClick(View v) {
        // Each social button first checks the connection and shows a toast when offline. Taps on
        // the backdrop, the info block, the name field and any unlisted view close the
        // camera/gallery picker.
        switch (v.getId()) {

            //for fb
            case R.id.fl_fb:
                if (AppUtils.isInternetOn(this)) {
                    // Logging out first clears any current Facebook session, so each tap starts a
                    // new login whose result reaches the callback registered in onCreate.
                    LoginManager.getInstance().logOut();
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile",
                            "user_friends", "user_location", "email", "user_birthday"));
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.no_internet_connection));
                }
                break;

            //for twitter
            case R.id.fl_twitter:
                if (AppUtils.isInternetOn(this)) {
                    loginViaFabricTwitter();
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.no_internet_connection));
                }
                break;

            //for google plus
            case R.id.fl_google_plus:
                if (AppUtils.isInternetOn(this)) {
                    signInWithGplus();
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.no_internet_connection));
                }
                break;

            //for next arrow
            case R.id.fl_go_to_next: {
                // Sends the first-time screen's fields, result code 1.
                getDataForUpdateProfile();
            }
            break;

            //remove the profile image
            case R.id.tv_cross: {
                // Clears any cropped file and shows the default avatar, so the next submit is a
                // plain POST that carries isRemoveImage=1.
                isCrossClicked = true;
                file = null;
                picImageFL.setVisibility(View.GONE);
                profileImageIV.setImageResource(R.drawable.user_avtar);
            }
            break;

            case R.id.ll_info: {
                picImageFL.setVisibility(View.GONE);
            }
            break;

            //for dismiss dialog
            case R.id.rl_image_bg: {
                picImageFL.setVisibility(View.GONE);
            }
            break;

            //for choose from gallery
            case R.id.tv_gallery: {
                // From API 23 storage access is a runtime permission; askForPermission opens the
                // gallery (code 1) or camera (code 2) at once when it is already granted, or after
                // the user grants it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    askForPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 1);
                } else {
                    fromGallery();
                }
            }
            break;

            //ask storage permission first if not granted
            case R.id.tv_camera: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    askForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2);
                } else {
                    openCamera();
                }
            }
            break;

            //for dismiss dialog
            case R.id.profile_name: {
                picImageFL.setVisibility(View.GONE);
            }
            break;

            //if user click on edit button
            case R.id.profile_edit_frame:
                // Every tap swaps in the done icon and raises count. The tap that reaches 1
                // unlocks the fields through makeTextViewEditable, and the tap that reaches 2
                // submits through updateName.
                nameET.setEnabled(true);
                email.setAlpha(.4f);
                birthday.setAlpha(.4f);
                edit.setBackgroundResource(R.drawable.ic_done);
                nameET.setSelection(nameET.getText().length());
                count = count + 1;
                makeTextViewEditable();
                updateName();


                picImageFL.setVisibility(View.GONE);
                break;

            //toggle the option of camera and gallery
            case R.id.profile_image: {

                // The photo picker is available only in edit mode.
                if (count == 1) {
                    togglePhotoPicker();
                }
            }
            break;

            //for complete editing of dob
            case R.id.et_dob:
                setUSerDate();
                break;

            //for edit field of birthday date
            case R.id.et_birthday_value:
                setUSerBirthdayDate();
                break;
            case R.id.birthday_line:
                setUSerBirthdayDate();
                break;
            default:
                picImageFL.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Handle the user date picker
     */
    private void setUSerDate() {
        // Birth-date picker for the first-time screen; the chosen date goes into dobET.
        // setUSerBirthdayDate below does the same for the profile screen.
        DialogFragment datePickerFragment = new DatePickerFragment() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                //checking the date is current date
                final Calendar c = Calendar.getInstance();
                final Date currentDate = c.getTime();
                c.set(year, month, day);
                final Date inputDate = c.getTime();

                //checking is date is same or more then current date
                if (inputDate.equals(currentDate) || inputDate.after(currentDate)) {
                    AppUtils.showToast(MyProfileActivity.this, "Birthday can not be today or in future");
                } else {
                    dobET.setText(simpleDateFormat.format(c.getTime()));
                }
            }
        };

        // show only queues the fragment transaction; running pending transactions creates the
        // dialog now, so getDialog below returns it instead of null.
        datePickerFragment.show(getFragmentManager(), "datePicker");
        getFragmentManager().executePendingTransactions();
        // The cast relies on DatePickerFragment building a DatePickerDialog.
        DatePickerDialog dialog = (DatePickerDialog) datePickerFragment.getDialog();
        DatePicker datePicker = dialog.getDatePicker();
        Date now = new Date();
        // The latest selectable day is yesterday.
        datePicker.setMaxDate(now.getTime() - DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Same picker as setUSerDate, but it writes the accepted date into the profile screen's
     * birthday field.
     */
    private void setUSerBirthdayDate() {
        DialogFragment datePickerFragment = new DatePickerFragment() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                //checking the date is current date
                final Calendar c = Calendar.getInstance();
                final Date currentDate = c.getTime();
                c.set(year, month, day);
                final Date inputDate = c.getTime();

                //checking is date is same or more then current date
                if (inputDate.equals(currentDate) || inputDate.after(currentDate)) {
                    AppUtils.showToast(MyProfileActivity.this, "Birthday cannot be today or in future");
                } else {
                    et_birthdayValue.setText(simpleDateFormat.format(c.getTime()));
                }
            }
        };

        datePickerFragment.show(getFragmentManager(), "datePicker");
        getFragmentManager().executePendingTransactions();
        DatePickerDialog dialog = (DatePickerDialog) datePickerFragment.getDialog();
        DatePicker datePicker = dialog.getDatePicker();
        Date now = new Date();
        datePicker.setMaxDate(now.getTime() - DateUtils.DAY_IN_MILLIS);
    }


    /**
     * Handle the login flow for the Facebook LoginActivity.
     */
    public void LoginViaFacebook() {
        // The callback is registered once here; every later Facebook login tap reports back to it
        // through onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,

                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        AppSharedPrefrence.putString(MyProfileActivity.this, AppSharedPrefrence.PREF_KEY.FB_TOKEN,
                                loginResult.getAccessToken().toString());

                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {

                                // The Graph callback gets a null object when the request fails,
                                // and then nothing is filled or sent.
                                if (object != null) {
                                    try {
                                        name = object.getString("name");
                                        if (object.has("email"))
                                            userEmail = object.getString("email");
                                        // Each sign-in puts all three id keys and blanks the other
                                        // two, so the shared params carries only the latest
                                        // provider's id.
                                        params.put("fb_id", object.getString("id"));
                                        params.put("tw_id", "");
                                        params.put("g_id", "");
                                        if (object.has("picture")) {
                                            // The picture URL is built from the user id with a
                                            // width query, and only when the reply includes a
                                            // picture field.
                                            userProfilePicUrl = "https://graph.facebook.com/" +
                                                    object.getString("id") + "/picture?width=2000";
                                        }
                                        // This submits at once, so a Facebook sign-in goes
                                        // straight to an update request with result code 1.
                                        setProfileInfo();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        Bundle parameters = new Bundle();
                        // Only the fields named here come back in the Graph reply; email may still
                        // be missing, which is why it is checked with has.
                        parameters.putString("fields", "id,name,email,gender,picture,birthday");
                        request.setParameters(parameters);
                        request.executeAsync();

                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(MyProfileActivity.this, getResources().getString(R.string.fb_login_cancel), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                });
    }

    /**
     * The result codes here come from several sources: Google sign-in, camera, gallery, Twitter,
     * Facebook and the cropper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // One switch serves every started activity; the request code says which flow the result
        // belongs to.
        switch (requestCode) {
            //for google plus
            case RC_SIGN_IN:
                if (data != null) {
                    // The sign-in result is read only while the client is connected with Plus.API;
                    // otherwise the result is dropped without a message.
                    if (mGoogleApiClient.isConnected()) {

                        if (mGoogleApiClient.hasConnectedApi(Plus.API)) {

                            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                            Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                            handleSignInResult(result, currentPerson);

                        }
                    }
                }
                break;

            //for camera click
            case PICK_FROM_CAMERA:
                // count is set to 1 even on cancel, so the fields stay editable.
                if (resultCode == RESULT_OK) {
                    // Asks the media scanner to rescan external storage so the new photo appears
                    // in the gallery; ACTION_MEDIA_SCANNER_SCAN_FILE is used from KitKat on and
                    // ACTION_MEDIA_MOUNTED before it.
                    if (AppUtils.isSdCardAvailable()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                        } else {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                        }
                    }
                    beginCrop(mImageCaptureUri);
                }
                count = 1;
                break;

            //for gallery click
            case PICK_FROM_FILE:
                if (resultCode == RESULT_OK) {
                    beginCrop(data.getData());
                }
                count = 1;
                break;
            //for twitter
            case TWITTER: {
                // The Twitter client that started the login completes it and calls the callback
                // given in loginViaFabricTwitter.
                authClient.onActivityResult(requestCode, resultCode, data);
                break;
            }
            //for fb
            case FB: {
                // The Facebook SDK resolves the login and calls the callback registered in
                // LoginViaFacebook.
                callbackManager.onActivityResult(requestCode, resultCode, data);
                break;
            }
            //for set the crop image to the the ImageVIew
            case Crop.REQUEST_CROP:
                // Uses the outputUri stored in beginCrop; the result data is not read. A cancelled
                // crop keeps the earlier image and file.
                if (resultCode == RESULT_OK) {
                    handleCrop(outputUri);
                }
                break;
        }
    }


    /**
     * set the profile info to various fields
     */
    private void setProfileInfo() {
        // Copies the sign-in values into the first-time screen. It is reached only from the three
        // sign-in callbacks.
        userNameET.setText(name);
        emailET.setText(userEmail);

        if (dob != null && dob.length() > 0) {
            dobET.setText(dob);
        }

        // Submits immediately, so a successful sign-in needs no further tap; an empty name stops
        // it with a toast instead.
        getDataForUpdateProfile();
    }

    /**
     * Handle the login flow for Twitter.
     */
    public void loginViaFabricTwitter() {
        // A new client on each tap; the field keeps it so onActivityResult can hand the TWITTER
        // result back to it.
        authClient = new TwitterAuthClient();
        authClient.authorize(MyProfileActivity.this, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> twitterSessionResult) {

                // Twitter supplies only a user name and id here, so userEmail keeps whatever an
                // earlier sign-in set.
                name = twitterSessionResult.data.getUserName();
                String id = String.valueOf(twitterSessionResult.data.getId());
                AppSharedPrefrence.putString(MyProfileActivity.this, AppSharedPrefrence.PREF_KEY.TWITTER_TOKEN,
                        twitterSessionResult.data.getAuthToken().toString());
                params.put("tw_id", id);
                params.put("fb_id", "");
                params.put("g_id", "");
                setProfileInfo();

            }

            @Override
            public void failure(TwitterException e) {
            }
        });
    }

    /*
    *    To initialise an object of GoogleApiClient
    * class and include google sigin api from that class
    */
    private void initializeGoogleApiClient() {
        // Initializing google signin option
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Initializing google api client
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .addApi(Plus.API)
                .build();
    }

    /**
     * Sign-in needs GET_ACCOUNTS. Without it the permission is requested with code 215, and
     * onRequestPermissionsResult starts the same sign-in intent once it is granted.
     */
    private void signInWithGplus() {
        int permissionCheck = PermissionChecker.checkSelfPermission(this,
                Manifest.permission.GET_ACCOUNTS);
        if (permissionCheck == PermissionChecker.PERMISSION_GRANTED) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS},
                    215);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mSignInClicked = false;
    }

    /*
    *  Handling the response from gplus api
    */
    private void handleSignInResult(GoogleSignInResult result, Person person) {
        // Reads display name, photo URL, email and id from the signed-in account and submits
        // through setProfileInfo(); a null result or account does nothing.
        if (result != null && result.getSignInAccount() != null) {
            name = result.getSignInAccount().getDisplayName();
            // An account without a photo leaves the URL null, so no social_image_url is sent.
            userProfilePicUrl = result.getSignInAccount().getPhotoUrl() == null ? null : result.getSignInAccount().getPhotoUrl().toString();
            userEmail = result.getSignInAccount().getEmail();
            params.put("g_id", result.getSignInAccount().getId());
            params.put("tw_id", "");
            params.put("fb_id", "");
            setProfileInfo();
        }
    }

    /**
     * Gets the picture from gallery.
     **/
    private void fromGallery() {
        // Keeps edit mode on (count 1) so that the next edit tap after the picture is chosen
        // submits it.
        count = 1;
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(i, getResources().getString(R.string.image_action)), PICK_FROM_FILE);
    }

    /**
     * for cropping the selected image
     *
     * @param source is the source Uri(in case of gallery) or(when selected from camera) imagePath.
     */
    private void beginCrop(Uri source) {
        // Each crop gets a new output location from AppUtils.getFilePath, stored in outputUri for
        // the REQUEST_CROP result; asSquare fixes the crop to a square.
        outputUri = Uri.fromFile(new File(AppUtils.getFilePath()));
        new Crop(source).output(outputUri).asSquare().start(this);
    }

    /**
     * bitmap for sending thumb nail image.
     *
     * @param data uri of the crop image.
     */
    private void handleCrop(Uri data) {
        // Turns the cropped file into the avatar and the upload file. Any exception is only
        // logged, which leaves the earlier image and file in place.
        if (data != null) {
            try {
                thumbNailImage = data.getPath();

                // The decoded bitmap is shown on screen and also written to the upload file, so
                // both use the 100 and 100 values passed to AppUtils.decodeFile.
                Bitmap bm = AppUtils.decodeFile(thumbNailImage, 100, 100);
                // A failed write gives null here, and the next save is then a plain POST with no
                // image.
                file = resizeProfilePic(bm, "profile_pic");
                new LruBitmapCache().put("profile_pic", bm);
                profileImageIV.setImageBitmap(bm);
                picImageFL.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Results that arrive while the activity is finishing are ignored, which avoids touching
        // views of a closing screen.
        if (!isFinishing()) {
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Success is 200 or 212; 201 and 220 end the session; any other code only
                    // takes the screen out of edit mode.
                    if (jsonObject.getString("error_code").equals("200") ||
                            jsonObject.getString("error_code").equals("212")) {
                        // Saving the reply is what onCreate reads on the next launch to choose the
                        // screen.
                        AppSharedPrefrence.putString(MyProfileActivity.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                        isCrossClicked = false;
                        // Code 1 comes from the first-time screen, so a success switches to the
                        // profile screen and fills it.
                        if (requestCode == 1) {
                            loginLayoutSV.setVisibility(View.GONE);
                            nonLoginLayoutSV.setVisibility(View.VISIBLE);
                            setProfileInfo(response);
                            progressDialog.dismiss();
                        } else if (requestCode == 3) {
                            edit.setBackgroundResource(R.drawable.ic_edit);
                            nameET.setEnabled(false);
                            etEmailId.setEnabled(false);
                            et_birthdayValue.setEnabled(false);
                            count = 0;
                            setProfileInfo(response);
                            progressDialog.dismiss();

                        } else if (requestCode == 4) {
                            // This branch also resets the avatar to the default before refilling
                            // from the reply.
                            isCrossClicked = false;
                            edit.setBackgroundResource(R.drawable.ic_edit);
                            nameET.setEnabled(false);
                            etEmailId.setEnabled(false);
                            et_birthdayValue.setEnabled(false);
                            count = 0;
                            profileImageIV.setImageResource(R.drawable.user_avtar);
                            setProfileInfo(response);
                            progressDialog.dismiss();

                        } else if (requestCode == 10) {
                            // Code 10 is the multipart upload. Here the fields are refilled only
                            // when the code is exactly 200, and an empty user_image keeps the
                            // cropped bitmap already on screen.
                            count = 0;
                            nameET.setEnabled(false);
                            etEmailId.setEnabled(false);
                            et_birthdayValue.setEnabled(false);
                            edit.setBackgroundResource(R.drawable.ic_edit);

                            try {

                                JSONObject jsonObject1 = new JSONObject(response);
                                if (jsonObject1.getString("error_code").equals("200")) {

                                    JSONObject jsonImage = jsonObject1.getJSONObject("result");
                                    etEmailId.setText(jsonImage.getString("email"));
                                    nameET.setText(jsonImage.getString("first_name"));
                                    fb_id = jsonImage.getString("fb_id");
                                    gplus_id = jsonImage.getString("g_id");
                                    twitter_id = jsonImage.getString("tw_id");

                                    String date = jsonImage.getString("dob");
                                    if (date != null) {
                                        et_birthdayValue.setText(AppUtils.getUserFormatedDob(date, true));
                                    }
                                    String userImage = jsonImage.getString("user_image");
                                    if (userImage != null) {
                                        if (!userImage.equalsIgnoreCase("")) {

                                            NexgTvApplication.getInstance().getImageLoader().get(userImage, new ImageLoader.ImageListener() {
                                                @Override
                                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                                    if (response.getBitmap() != null) {
                                                        profileImageIV.setImageBitmap(response.getBitmap());
                                                        userImageRL.setBackgroundColor(getResources().getColor(R.color.drawer_header));

                                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                                            Window window = getWindow();
                                                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                                            window.setStatusBarColor(getResources().getColor(R.color.drawer_header_dark));
                                                        }

                                                        toolbar.setBackgroundColor(getResources().getColor(R.color.drawer_header));


                                                    } else {
                                                        profileImageIV.setImageResource(R.drawable.user_avtar);
                                                        userImageRL.setBackgroundColor(getResources().getColor(R.color.color_profile_bg));

                                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                                            Window window = getWindow();
                                                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                                            window.setStatusBarColor(getResources().getColor(R.color.dark_grey));
                                                        }
                                                        toolbar.setBackgroundColor(getResources().getColor(R.color.color_profile_bg));
                                                    }
                                                }

                                                @Override
                                                public void onErrorResponse(VolleyError error) {

                                                    profileImageIV.setImageResource(R.drawable.user_avtar);
                                                    userImageRL.setBackgroundColor(getResources().getColor(R.color.color_profile_bg));
                                                }
                                            }, 0, 0);
                                        }
                                    }
                                    progressDialog.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                        AppSharedPrefrence.putString(MyProfileActivity.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                    } else if (jsonObject.getString("error_code").equals("201") ||
                            jsonObject.getString("error_code").equals("220")) {

                        // Codes 201 and 220 wipe all stored preferences and restart at
                        // SplashActivity; finish keeps the user from coming back here.
                        AppSharedPrefrence.clearAllPrefs(this);

                        //send the user back to the splash screen
                        Intent intent = new Intent(this, SplashActivity.class);
                        startActivity(intent);
                        finish();

                    } else {
                        // Any other code leaves the entered values on screen but ends edit mode,
                        // so a new edit begins again from count 0.
                        isCrossClicked = false;
                        edit.setBackgroundResource(R.drawable.ic_edit);
                        nameET.setEnabled(false);
                        etEmailId.setEnabled(false);
                        et_birthdayValue.setEnabled(false);
                        count = 0;
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every parsed or failed reply: the dialog is dismissed and the edit
                // underlines are hidden.
                progressDialog.dismiss();
                line_name.setVisibility(View.GONE);
                line_email.setVisibility(View.GONE);
                line_birthday.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onError(String message, int requestCode) {
        if (!isFinishing()) {
            progressDialog.dismiss();
            // Failures of codes 1, 3, 4 and 10 set count to 1, so the profile screen stays
            // editable and the next edit tap resends. No message is shown here.
            if (requestCode == 3 || requestCode == 1) {
                count = 1;
            } else if (requestCode == 10) {
                count = 1;
            } else if (requestCode == 4) {
                count = 1;
            }
        }
    }


    /**
     * set the response to various views
     *
     * @param response from where we get al the data to update the views
     */
    private void setProfileInfo(String response) {
        // Fills the profile screen from a server reply. org.json's getString throws when a key is
        // missing, and then the fields after it stay as they were.
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("error_code").equals("200") ||
                    jsonObject.getString("error_code").equals("212")) {
                JSONObject jsonImage = jsonObject.getJSONObject("result");
                etEmailId.setText(jsonImage.getString("email"));
                nameET.setText(jsonImage.getString("first_name"));
                // These ids decide in makeTextViewEditable whether the email field may be edited.
                fb_id = jsonImage.getString("fb_id");
                gplus_id = jsonImage.getString("g_id");
                twitter_id = jsonImage.getString("tw_id");

                String date = jsonImage.getString("dob");
                if (date != null) {
                    // The server's dob is converted for display by AppUtils.getUserFormatedDob.
                    et_birthdayValue.setText(AppUtils.getUserFormatedDob(date, true));
                }
                String userImage = jsonImage.getString("user_image");
                if (userImage != null) {
                    if (userImage.length() > 0) {

                        // Volley's ImageLoader first calls onResponse at once; on a cache miss the
                        // bitmap is null, so the default avatar and grey colours appear first and
                        // are replaced when the download calls back with the bitmap. The zero
                        // sizes ask for no downscaling.
                        NexgTvApplication.getInstance().getImageLoader().get(userImage, new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                if (response.getBitmap() != null) {
                                    profileImageIV.setImageBitmap(response.getBitmap());
                                    userImageRL.setBackgroundColor(getResources().getColor(R.color.drawer_header));

                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                        Window window = getWindow();
                                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                        window.setStatusBarColor(getResources().getColor(R.color.drawer_header_dark));
                                    }

                                    toolbar.setBackgroundColor(getResources().getColor(R.color.drawer_header));


                                } else {
                                    profileImageIV.setImageResource(R.drawable.user_avtar);
                                    userImageRL.setBackgroundColor(getResources().getColor(R.color.color_profile_bg));

                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                        Window window = getWindow();
                                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                        window.setStatusBarColor(getResources().getColor(R.color.dark_grey));
                                    }
                                    toolbar.setBackgroundColor(getResources().getColor(R.color.color_profile_bg));
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {

                                profileImageIV.setImageResource(R.drawable.user_avtar);
                                userImageRL.setBackgroundColor(getResources().getColor(R.color.color_profile_bg));
                            }
                        }, 0, 0);
                    } else {
                        // No stored image: default avatar with the profile background and a dark
                        // grey status bar.
                        profileImageIV.setImageResource(R.drawable.user_avtar);
                        userImageRL.setBackgroundColor(getResources().getColor(R.color.color_profile_bg));

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            Window window = getWindow();
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            window.setStatusBarColor(getResources().getColor(R.color.dark_grey));
                        }
                        toolbar.setBackgroundColor(getResources().getColor(R.color.color_profile_bg));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * get the info filled by the user to update on the server
     */
    private void getDataForUpdateProfile() {

        // Adds the first-time screen's values to the shared params, which already holds the id
        // keys from the sign-in, and sends them with result code 1.
        params.put("pin", "");
        if (userNameET.getText().toString().trim() != null)
            params.put("first_name", userNameET.getText().toString().trim());

        // dob is sent only when AppUtils.getUserDob gives a value for the field's text.
        if (AppUtils.getUserDob(dobET.getText().toString().trim()) != null)
            params.put("dob", AppUtils.getUserDob(dobET.getText().toString().trim()));

        // An invalid email only raises a toast; the request still goes out without that key.
        if (emailET.getText().toString().trim().length() > 0) {
            if (android.util.Patterns.EMAIL_ADDRESS.matcher(emailET.getText().toString().trim()).matches()) {
                params.put("email", emailET.getText().toString().trim());
            } else {
                Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_SHORT).show();
            }
        }

        if (userProfilePicUrl != null) {
            params.put("social_image_url", userProfilePicUrl);
        }

        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        // A blank name stops the request with a toast and no dialog is shown.
        if (userNameET.getText().toString().trim() != null && userNameET.getText().toString().trim().length() > 0) {
            progressDialog.show();
            ApiCall.getInstance().makePostRequest(MyProfileActivity.this, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, header,
                    MyProfileActivity.this, "ProfileActivity", 1);
        } else {
            Toast.makeText(this, getResources().getString(R.string.tv_enter_details), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * show or hide the camera/gallery picker
     */
    private void togglePhotoPicker() {
        // Opening or closing the picker also puts the screen in edit mode (count 1).
        count = 1;
        if (picImageFL.getVisibility() == View.INVISIBLE || picImageFL.getVisibility() == View.GONE) {
            picImageFL.setVisibility(View.VISIBLE);

        } else {
            picImageFL.setVisibility(View.GONE);
        }
    }

    /**
     * Handle the permission logic before opening gallery or camera
     *
     * @param permission to access the gallery or camera
     * @param code       to check which permission to ask
     */
    private void askForPermission(String permission, int code) {
        // Both branches make the same request; when the permission is already held, code 1 opens
        // the gallery and code 2 the camera.
        if (ContextCompat.checkSelfPermission(this,
                permission) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        code);

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        code);
            }
        } else {
            if (code == 1)
                fromGallery();
            else if (code == 2)
                openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission of the request is checked. If granted, codes 1, 2 and 215
        // resume gallery, camera and Google sign-in.
        if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1:
                    fromGallery();
                    break;

                case 2:
                    openCamera();
                    break;

                case 215:
                    startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), RC_SIGN_IN);
                    break;
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {

            // Denied, but Android still allows asking again: the dialog lets the user confirm the
            // denial or request once more.
            showAlertDialog(permissions[0], requestCode);

        } else {

            // Denied and Android no longer shows the prompt: the Snackbar stays until dismissed
            // and its Settings action opens this app's details page.
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                    "You have previously declined this permission. " +
                            "If you wish to " + (requestCode == 215 ? "sign in with Google" : "change profile photo") + " then go to \"permissions' in the app settings on your device to give your approval.",
                    Snackbar.LENGTH_INDEFINITE).setAction("Settings", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The package URI names the app in a fixed string rather than using
                    // getPackageName.
                    startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                            .parse("package:com.lorrilix.imt")));
                }
            });

            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            // The message is long, so the Snackbar text may use up to five lines.
            textView.setMaxLines(5);

            snackbar.show();
        }

    }

    /**
     * open camera
     */
    private void openCamera() {

        // Edit mode is set even if no camera app exists; then the ActivityNotFoundException is
        // only logged and nothing opens.
        count = 1;
        Uri uri;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File filePathToSave;
                filePathToSave = new File(AppUtils.getFilePath());
                uri = FileProvider.getUriForFile(MyProfileActivity.this, getApplicationContext().getPackageName() + ".provider", filePathToSave);

            } else {
                uri = Uri.fromFile(new File(AppUtils.getFilePath()));
            }
            mImageCaptureUri = uri;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, PICK_FROM_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param premission the permission tobe given by the user
     * @param code       determine which permission to ask from user
     */
    private void showAlertDialog(final String premission, final int code) {

        // Code 215 is the Google sign-in request, so the message mentions sign-in; other codes
        // mention the profile picture.
        final String message = "You will not be able to " + (code == 215 ? "sign in with Google" : "add or edit your profile picture") + " if you deny this permission. \nDo you still want to deny access?";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        // Yes accepts the denial and only closes the dialog; the dialog cannot be cancelled, so
        // the user must pick one of the two buttons.
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        // No runs askForPermission again, which shows the system permission prompt once more.
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {

                askForPermission(premission, code);
                dialog.cancel();
            }
        });


        final AlertDialog alert = builder.create();
        alert.show();
    }
}
