/*
 * Shows one channel's programme guide, fetched by the channel code, and lets the user play
 * available programmes through MainActivity, share a programme or add it to a playlist from an
 * overlay menu, and set calendar reminders. Network replies all come back to onResponse and are
 * told apart by request code: 1 for the guide, 5 for a profile update, 2 for a reminder. A
 * reminder is posted to the server only after comparing calendar event ids before and after the
 * calendar editor shows that an event was saved. The profile, PIN and age-check dialogs share the
 * stored profile fields and one parameter map with the reminder request.
 */
package com.lorrilix.imt.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.adapters.EPGListAdapter;
import com.lorrilix.imt.datepickers.AgeConfirmationDialog;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.BaseEPGModel;
import com.lorrilix.imt.models.EPGResultModel;
import com.lorrilix.imt.models.MoviesModel;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.lorrilix.imt.utils.AppUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for every network reply and for the age date picker, so one callback serves
 * all requests and branches on the request code passed with each call.
 */
public class EPGFragments extends Fragment implements ApiResponseListener, AgeConfirmationDialog.OnDateSetListener {

    private View view;
    private Activity mActivity;
    private ListView list_recommend;
    private LinearLayout lin_background, lin_dialog;
    /**
     * The row that share, add-to-playlist and playback use; set by a tap on a row or by
     * openOptionDialog.
     */
    EPGResultModel epgResultModel;
    private String date, pin;
    private int pos;
    /**
     * The list given to the adapter, after onResponse reversed it and removed the play-now row;
     * reminder replies mark rows in it by position.
     */
    List<EPGResultModel> modelList;
    private ObjectMapper objectMapper;
    private BaseEPGModel baseEPGModel;
    private List<String> pOrigionalList = new ArrayList<>();
    private TextView tv_share, tvAddPlaylist;
    private String name, dob, mobile, email;
    /**
     * Channel code sent as channel_code when the guide is fetched; it survives recreation through
     * the saved instance state.
     */
    private String code = "";
    private Boolean isPinCreated = false;
    /**
     * Shared by the profile update and reminder requests; only the profile update clears it before
     * filling it.
     */
    HashMap<String, String> params = new HashMap<>();
    /**
     * Position of the row a reminder was requested for, kept until the reminder reply arrives.
     */
    private int remimded_position;
    private EPGListAdapter listAdapter;
    /**
     * The calendar's next event id, read before the event editor opens and compared afterwards to
     * tell whether an event was saved; -11 means the permission was missing.
     */
    private long lastEventID;
    /**
     * One cancelable progress dialog, shown when a result returns from the calendar and dismissed
     * as the reminder flow ends.
     */
    private ProgressDialog bar;
    /**
     * Programme a reminder is pending for, so the permission retry and the server call can still
     * reach it after the calendar returns.
     */
    private EPGResultModel reminderModel;

    public EPGFragments() {
    }

    /**
     * The system recreates fragments through the empty constructor, so code passed here survives
     * recreation only because onSaveInstanceState stores it and onCreate reads it back.
     */
    public EPGFragments(String code) {
        this.code = code;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            code = savedInstanceState.getString("code");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("code", code);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initIds finds the views that the listeners and the adapter need, profile
        // fields are loaded before any reply can use them, and the guide request only starts here,
        // with its list arriving later in onResponse.
        view = inflater.inflate(R.layout.fragment_epg, container, false);
        mActivity = getActivity();
        bar = new ProgressDialog(mActivity);
        bar.setCancelable(true);
        bar.setMessage("Please wait ...");
        initIds();
        setProfileData();
        getRecommendedData();
        initClickListners();
        return view;
    }


    private void initClickListners() {
        list_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row by adapter position from the guide's result list, which onResponse
                // reversed and trimmed before building the adapter from it.
                epgResultModel = baseEPGModel.getResult().get(position);
                // Only rows marked available "y" (in any case) play, and other taps do nothing;
                // the row's charge code and asset id go into MainActivity, which resolves the
                // stream from them.
                if (epgResultModel.getAvailable().equalsIgnoreCase("y")) {
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).charge_code = epgResultModel.getCharge_code();
                        ((MainActivity) mActivity).packs = "";
                        ((MainActivity) mActivity).asset_id = epgResultModel.getAsset_id();
                        ((MainActivity) mActivity).isResume = false;
                    }
                    playVideo();
                }

            }
        });

        list_recommend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops a scrolling parent from taking the gesture while the finger is down, so
                // the list scrolls itself; ACTION_UP releases it, and returning false lets the
                // list handle the event normally.
                list_recommend.getParent().requestDisallowInterceptTouchEvent(true);
                int action = event.getActionMasked();

                switch (action) {

                    case MotionEvent.ACTION_UP:

                        list_recommend.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }


                return false;
            }
        });

        lin_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lin_dialog.setVisibility(View.GONE);
                lin_background.setVisibility(View.GONE);
            }
        });

        // Any touch on the dimmed background closes the menu at once; returning false lets the
        // click listener still run.
        lin_background.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lin_dialog.setVisibility(View.GONE);
                lin_background.setVisibility(View.GONE);
                return false;
            }
        });
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lin_dialog.setVisibility(View.GONE);
                lin_background.setVisibility(View.GONE);
                // Shares a plain-text link built from the row's charge code and type through the
                // system chooser.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Uses epgResultModel: the row whose menu was opened, or else the last row tapped.
                shareIntent.putExtra(Intent.EXTRA_TEXT, AppConstants.SHARE_URL + "?code=" + epgResultModel.getCharge_code() + "&type=" + epgResultModel.getType());
                Intent chooserIntent = Intent.createChooser(shareIntent, "Choose to share");
                mActivity.startActivity(chooserIntent);

            }
        });


        tvAddPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu, then hands this row's asset id to MainActivity so that its
                // playlist loader works on it.
                lin_dialog.setVisibility(View.GONE);
                lin_background.setVisibility(View.GONE);
                ((MainActivity) mActivity).asset_id = epgResultModel.getAsset_id();
                ((MainActivity) mActivity).getPlayListFromPlayer();
            }
        });
    }

    private void setProfileData() {
        // Profile JSON saved earlier (a successful profile update saves it too) fills name,
        // mobile, dob, email and pin; error codes 200 and 212 are both accepted. A missing "pin"
        // key leaves pin unchanged, and a JSON error stops partway while keeping the fields
        // already read.
        String profileResponse = AppSharedPrefrence.getString(getActivity(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
            /*User Profile Response*/
        if (profileResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(profileResponse);
                if (jsonObject.getString("error_code").equals("200") || jsonObject.getString("error_code").equals("212")) {
                    name = jsonObject.getJSONObject("result").getString("first_name");
                    mobile = jsonObject.getJSONObject("result").getString("mobile");
                    dob = jsonObject.getJSONObject("result").getString("dob");
                    email = jsonObject.getJSONObject("result").getString("email");
                    if (jsonObject.getJSONObject("result").has("pin")) {
                        pin = jsonObject.getJSONObject("result").getString("pin");
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    private void playVideo() {

        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).getVideoUrlFromChargeCode();
        }
    }

    private void setUSerDate(MoviesModel showModel) {
        // Opens the age picker at today and caps it at today, so no future birth date can be
        // picked; the chosen date comes back through onDateSet.
        Calendar now = Calendar.getInstance();
        AgeConfirmationDialog dpd = AgeConfirmationDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.show(mActivity.getFragmentManager(), "Datepickerdialog");
        dpd.setMaxDate(now);
    }

    private void checkUserPinAvailable(MoviesModel showModel) {
        // A null or empty pin means none was created, so the user is offered to make one;
        // otherwise the existing pin is asked for.
        if (pin == null || pin.equalsIgnoreCase("")) {
            createNewPinDialog();
        } else {
            confirmPinDialog(showModel);

        }
    }

    private void ageValidationfailedDialog() {
        final Dialog age_failed_dialog = new Dialog(mActivity, R.style.Theme_CustomDialog);
        age_failed_dialog.setContentView(R.layout.dialog_age_validation_failed);
        TextView tv_done = (TextView) age_failed_dialog.findViewById(R.id.tv_age_failed_ok);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                age_failed_dialog.cancel();
            }
        });

        age_failed_dialog.show();
    }

    private void createNewPinDialog() {
        final Dialog crete_pin_dialog = new Dialog(mActivity, R.style.Theme_CustomDialog);
        crete_pin_dialog.setContentView(R.layout.dialog_age_create_pin);
        TextView tv_done = (TextView) crete_pin_dialog.findViewById(R.id.tv_done);
        TextView tv_skip = (TextView) crete_pin_dialog.findViewById(R.id.tv_skip);
        final EditText et_new_pin = (EditText) crete_pin_dialog.findViewById(R.id.et_new_pin);
        final EditText et_new_pin_confirm = (EditText) crete_pin_dialog.findViewById(R.id.et_new_pin_confirm);

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both entries must be exactly four characters and equal: "1234" and "1234" save
                // the pin, while "123" twice gets the four-digit message. The dialog stays open
                // until this passes or Skip is pressed.
                if (et_new_pin.getText().toString().length() == 4 && et_new_pin_confirm.getText().toString().length() == 4) {
                    if (et_new_pin.getText().toString().equalsIgnoreCase(et_new_pin_confirm.getText().toString())) {
                        isPinCreated = true;
                        // Sends the new pin along with the stored name, dob and email; the reply,
                        // under code 5, refreshes the local pin.
                        getDataForUpdateProfile(et_new_pin.getText().toString());
                        crete_pin_dialog.cancel();
                    } else {
                        AppUtils.showToast(mActivity, getResources().getString(R.string.pin_not_match));
                    }
                } else {
                    AppUtils.showToast(mActivity, getResources().getString(R.string.enter_four_digit));
                }
            }
        });
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crete_pin_dialog.cancel();
            }
        });

        crete_pin_dialog.show();
    }

    private void confirmPinDialog(MoviesModel showModel) {
        final Dialog confirm_pin_dialog = new Dialog(mActivity, R.style.Theme_CustomDialog);
        confirm_pin_dialog.setContentView(R.layout.dialog_age_confirm_pin);
        TextView tv_done = (TextView) confirm_pin_dialog.findViewById(R.id.tv_done);
        TextView tv_cancel = (TextView) confirm_pin_dialog.findViewById(R.id.tv_cancel);
        final EditText et_confirm_pin = (EditText) confirm_pin_dialog.findViewById(R.id.et_confirm_pin);


        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_confirm_pin.getText().toString().length() == 4) {
                    // Compares against the pin from the profile; on a match, playback goes through
                    // MainActivity with the charge code set by the earlier tap.
                    if (pin.equalsIgnoreCase(et_confirm_pin.getText().toString())) {
                        playVideo();
                        confirm_pin_dialog.cancel();
                    } else {
                        AppUtils.showToast(mActivity, getResources().getString(R.string.enter_pin_does_not_match));
                    }
                } else {
                    AppUtils.showToast(mActivity, getResources().getString(R.string.enter_four_digit));
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm_pin_dialog.cancel();
            }
        });
        confirm_pin_dialog.show();
    }

    private void getDataForUpdateProfile(String getpin) {
        // Cleared first so that reminder keys left in the shared map are not sent with the
        // profile. Null values are left out, so onDateSet, which passes null, sends no pin.
        params.clear();
        if (getpin != null) {
            params.put("pin", getpin);
        }
        if (name != null) {
            params.put("first_name", name);
        }
        if (dob != null) {
            params.put("dob", dob);
        }
        if (email != null) {
            params.put("email", email);
        }
        HashMap<String, String> header = new HashMap<>();
        header.put("appinventiv", "YOUR_APP_HEADER_VALUE");
        header.put("authorization", AppSharedPrefrence.getString(mActivity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        // Code 5 routes the reply to the profile branch of onResponse.
        ApiCall.getInstance().makePostRequest(mActivity, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, header, this, "ProfileActivity", 5);
    }

    private void getRecommendedData() {
        // A local map, separate from the shared params field, so the guide request carries only
        // these two keys.
        HashMap<String, String> params = new HashMap<>();
        params.put("channel_code", code);
        params.put("is_avail", "f");
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "YOUR_APP_HEADER_VALUE");
        header.put("authorization", AppSharedPrefrence.getString(mActivity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequestForEPG(mActivity, ApiConstants.API_ADDRESS.GET_EPG.path, params, header, this, "LiveTv", 1);
    }


    @SuppressWarnings({"ConstantConditions", "unchecked"})
    @Override
    public void onResponse(String response, int requestCode) throws IOException {
        // Replies can arrive after the fragment is detached or while the activity is closing; they
        // are then dropped, so no view or dialog is touched.
        if (this.isAdded() && !mActivity.isFinishing()) {

            if (requestCode == 1) {
                objectMapper = new ObjectMapper();
                try {
                    baseEPGModel = objectMapper.readValue(response, BaseEPGModel.class);
                    if (baseEPGModel.getErrorCode().equalsIgnoreCase("200")) {

                        modelList = baseEPGModel.getResult();
                        int index = 0;
                        if (modelList != null) {
                            // Reverses the server order, then removes the first row flagged
                            // playnow "y" and keeps its index. With five rows and the flag on
                            // index 2, rows 3 and 4 move to 2 and 3, and setSelection(2) scrolls
                            // to the row that followed it; with no flag the list opens at the top.
                            Collections.reverse(modelList);
                            for (int i = 0; i < modelList.size(); i++) {
                                if (modelList.get(i).getPlaynow().equalsIgnoreCase("y")) {
                                    index = i;
                                    modelList.remove(i);
                                    break;
                                }
                            }
                            listAdapter = new EPGListAdapter(this, mActivity, modelList);
                            list_recommend.setAdapter(listAdapter);
                            list_recommend.setSelection(index);

                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A body that Jackson cannot map shows a toast; a parsed reply with a code
                    // other than 200 leaves the list as it was.
                    AppUtils.showToast(mActivity, getString(R.string.nothing));
                }
            } else if (requestCode == 5) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("error_code").equals("200")) {
                            // Only a successful reply is saved, so setProfileData reads it on the
                            // next start.
                            AppSharedPrefrence.putString(mActivity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                            name = jsonObject.getJSONObject("result").getString("first_name");
                            mobile = jsonObject.getJSONObject("result").getString("mobile");
                            dob = jsonObject.getJSONObject("result").getString("dob");
                            // With a "pin" key, the create dialog opens only for a user aged 18 or
                            // more with a known dob and a blank pin; with no "pin" key it opens
                            // whatever the age.
                            if (jsonObject.getJSONObject("result").has("pin")) {
                                pin = jsonObject.getJSONObject("result").getString("pin");
                                // dob is "year month day"; a year is taken off while this
                                // year's birthday is still to come.
                                if (!dob.equalsIgnoreCase("")) {
                                    if (AppUtils.getAge(dob) >= 18) {
                                        if (pin == null || pin.trim().equalsIgnoreCase("")) {
                                            createNewPinDialog();
                                        }
                                    }
                                }
                            } else {
                                createNewPinDialog();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == 2) {
                // The reminder is saved on the server, so the row at the remembered position is
                // marked and redrawn; the reply body is not checked.
                bar.dismiss();
                modelList.get(remimded_position).setIs_reminder("y");
                listAdapter.notifyDataSetChanged();

            }
        }
    }

    @Override
    public void onError(String error, int requestCode) {

    }

    @Override
    public void onDateSet(AgeConfirmationDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        // Builds dob as "year month day" separated by spaces. The picker's month is zero-based, so
        // 0 is stored as "1".
        dob = String.valueOf(year) + " " + String.valueOf(monthOfYear + 1) + " " + String.valueOf(dayOfMonth);
        // A date under 18 years shows the failure dialog, but the dob is sent to the profile in
        // either case; the reply then decides whether to ask for a pin.
        if (AppUtils.getAge(dob) < 18) {
            ageValidationfailedDialog();
        }
        getDataForUpdateProfile(null);
    }


    public void openOptionDialog(int pos) {
        // Remembers the row and shows the overlay menu; share and add-to-playlist then act on
        // epgResultModel.
        this.pos = pos;
        epgResultModel = baseEPGModel.getResult().get(pos);
        lin_dialog.setVisibility(View.VISIBLE);
        lin_background.setVisibility(View.VISIBLE);
    }


    private void initIds() {
        list_recommend = view.findViewById(R.id.list_recommend);
        lin_background = (LinearLayout) view.findViewById(R.id.rel_background);
        lin_dialog = (LinearLayout) view.findViewById(R.id.lin_option_dialog);
        tvAddPlaylist = view.findViewById(R.id.tv_add_playlist);
        tv_share = view.findViewById(R.id.tv_share);
        // The overlay menu starts hidden until openOptionDialog shows it.
        lin_dialog.setVisibility(View.GONE);
        lin_background.setVisibility(View.GONE);
    }


    public void addReminderInAndroidCalendar(EPGResultModel epgResultModel, int pos) {
        // progdate is split on "-" into year, month and day, with the month made zero-based for
        // Calendar.
        String date = epgResultModel.getProgdate();
        remimded_position = pos;
        reminderModel = epgResultModel;
        lastEventID = getNewEventId(getActivity().getContentResolver());        // This will give the last ID + 1 for New Calendar Entry
        // -11 means READ_CALENDAR was missing and has just been requested; the reminder is retried
        // from onActivityResult under code 215.
        if (lastEventID != -11) {
            try {

                String DATE_FORMAT_NOW = "dd/MM/yyyy HH:mm";
                Calendar cal = Calendar.getInstance();
                // Round trip: the programme day is formatted as a long date, parsed back with
                // Date(String) and reformatted as "dd/MM/yyyy HH:mm". The part before the first
                // space is the day, and the "HH:mm" start and end times are appended to it.
                SimpleDateFormat simpleDate = new SimpleDateFormat("EEEE, MMMM dd yyyy", Locale.US);
                Calendar tempCal = Calendar.getInstance();
                tempCal.set(Integer.parseInt(date.split("-")[0]), Integer.parseInt(date.split("-")[1]) - 1, Integer.parseInt(date.split("-")[2]));
                Date date1 = new Date(tempCal.getTimeInMillis());
                String tempDate = simpleDate.format(date1);
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.US);
                String _date = sdf.format(new Date(tempDate));
                _date = _date.substring(0, _date.indexOf(" "));
                String end_date = _date + " " + reminderModel.getEnd_timestamp_basic();
                String st_date = _date + " " + epgResultModel.getStart_timestamp_basic();

                // The current time goes through the same format, so both sides compare to the
                // minute, and a show starting this minute does not count as in the future.
                String c_date = sdf.format(new Date(System.currentTimeMillis()));
                cal.setTime(sdf.parse(c_date));
                long mobile_curnt_time = cal.getTimeInMillis();

                cal.setTime(sdf.parse(st_date));

                // when user press Reminder button, alarm will set only when his mobile time is less than EPG Start time

                if ((cal.getTimeInMillis() > mobile_curnt_time)) {
                    Intent l_intent = new Intent(Intent.ACTION_EDIT);
                    l_intent.setType("vnd.android.cursor.item/event");
                    l_intent.putExtra("title", "TV: " + reminderModel.getTitle());

                    Calendar sCalendar = Calendar.getInstance();
                    // Begin and end are built from progdate and the "HH:mm" fields; "20:30" gives
                    // hour 20, minute 30 on that day in the device time zone.
                    sCalendar.set(Integer.parseInt(date.split("-")[0]), Integer.parseInt(date.split("-")[1]) - 1, Integer.parseInt(date.split("-")[2]), Integer.parseInt(reminderModel.getStart_timestamp_basic().split(":")[0]), Integer.parseInt(reminderModel.getStart_timestamp_basic().split(":")[1]));
                    Calendar eCalendar = Calendar.getInstance();
                    eCalendar.set(Integer.parseInt(date.split("-")[0]), Integer.parseInt(date.split("-")[1]) - 1, Integer.parseInt(date.split("-")[2]), Integer.parseInt(reminderModel.getEnd_timestamp_basic().split(":")[0]), Integer.parseInt(reminderModel.getEnd_timestamp_basic().split(":")[1]));

                    l_intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, sCalendar.getTimeInMillis());
                    l_intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eCalendar.getTimeInMillis());
                    l_intent.putExtra(CalendarContract.Events.ALL_DAY, 0);      // 0 for false, 1 for true
                    l_intent.putExtra(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
                    l_intent.putExtra("visibility", 0);
                    l_intent.putExtra("transparency", 0);
                    l_intent.putExtra(CalendarContract.Events.HAS_ALARM, 1);
                    bar.dismiss();
                    // The activity opens the calendar editor with code 2121; onActivityResult
                    // judges the outcome by comparing event ids, not by the result code.
                    getActivity().startActivityForResult(l_intent, 2121);
                } else {
                    bar.dismiss();
                    Toast.makeText(getActivity(), R.string.tv_alarm, Toast.LENGTH_LONG).show();

                }
            } catch (Exception e) {
                // Any parse or format failure just closes the progress dialog, with no message.
                e.getMessage();
                bar.dismiss();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shown for every returning result; the branches below or the reminder reply dismiss it.
        bar.show();

        // 215 is the code getNewEventId used for the calendar permission; if it is now granted and
        // a programme is pending, the whole reminder is tried again.
        if (requestCode == 215) {

            int state = PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.READ_CALENDAR);

            if (state == PackageManager.PERMISSION_GRANTED && reminderModel != null) {
                addReminderInAndroidCalendar(reminderModel, remimded_position);
            } else {
                bar.dismiss();
            }

        } else {
            // A changed next id means an event was saved in the calendar. A max _id of 41 before
            // gives 42; after saving, a max of 42 gives 43, so the reminder is posted. If it is
            // unchanged, the dialog just closes.
            long newEventId = getNewEventId(getActivity().getContentResolver());
            if (lastEventID == newEventId) {
                bar.dismiss();

            } else {
                hitAddReminderWebService(reminderModel.getEpid(), reminderModel.getProgdate(), reminderModel.getProgtime(), remimded_position);

            }

        }

    }

    /**
     * Without READ_CALENDAR it requests the permission and returns the sentinel -11 at once; with
     * it, it returns the highest event id plus one.
     */
    public long getNewEventId(ContentResolver cr) {
        int state = PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.READ_CALENDAR);

        if (state != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_CALENDAR}, 215);
            return -11;
        } else {
            // find the last ID created in Calendar
            Cursor cursor = cr.query(CalendarContract.Events.CONTENT_URI, new String[]{"MAX(_id) as max_id"}, null, null, "_id");
            // The aggregate query yields a single row, read through its alias max_id.
            cursor.moveToFirst();
            long max_val = cursor.getLong(cursor.getColumnIndex("max_id"));
            cursor.close();
            return max_val + 1;
        }

    }

    public void hitAddReminderWebService(String epgid, String progdate, String progtime, int pos) {

        // Writes into the shared params map without clearing it, so keys from an earlier profile
        // update go along too; code 2 sends the reply to the reminder branch of onResponse.
        remimded_position = pos;
        params.put("epg_id", epgid);
        params.put("date", progdate);
        params.put("time", progtime);

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "YOUR_APP_HEADER_VALUE");
        header.put("authorization", AppSharedPrefrence.getString(mActivity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makePostRequest(mActivity, ApiConstants.API_ADDRESS.REMINDER.path, params, header, this, "Channel", 2);

    }

}
