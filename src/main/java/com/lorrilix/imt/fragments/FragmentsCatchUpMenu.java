/*
 * Shows one channel's catch-up programme guide as a list with a date spinner, loads it from the
 * EPG endpoint, and hands playback, sharing and playlist actions to MainActivity. onCreateView
 * inflates the layout, binds the views, restyles the host's toolbar, reads the cached profile,
 * starts the first EPG request and then wires the listeners. Every network reply arrives in
 * onResponse, which tells requests apart by their code: 1 for the first load, 100 for a reload
 * after a date is picked, and 5 for a profile update carrying a new PIN or birth date. The chosen
 * programme is held in epgResultModel, which row clicks, the option overlay and its share and
 * playlist buttons all read.
 */
package com.lorrilix.imt.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.adapters.CatchupDateSpinnerAdapter;
import com.lorrilix.imt.adapters.CatchupListAdapter;
import com.lorrilix.imt.datepickers.AgeConfirmationDialog;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.BaseEPGModel;
import com.lorrilix.imt.models.DateModel;
import com.lorrilix.imt.models.EPGResultModel;
import com.lorrilix.imt.models.MoviesModel;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.lorrilix.imt.utils.AppUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own network listener, birth-date picker callback and spinner listener, so each of
 * those writes its result straight back into this instance's fields.
 */
public class FragmentsCatchUpMenu extends BaseFragment implements ApiResponseListener,
        AgeConfirmationDialog.OnDateSetListener, AdapterView.OnItemSelectedListener {
    private ListView list_recommend;
    private Activity mActivity;
    private LinearLayout lin_background, lin_dialog;
    private View view;
    /**
     * Row index last passed to openOptionDialog.
     */
    private int pos;
    private TextView tvAddPlaylist, tv_share;
    /**
     * Profile values filled by setProfileData from the cached profile and refreshed by a
     * successful update reply; name, dob and email go back out with every profile update, and a
     * non-empty pin leads to the confirm-PIN dialog.
     */
    private String mobile, name, dob, email, pin;
    private ObjectMapper objectMapper;
    /**
     * Last parsed EPG reply; row clicks and openOptionDialog index into its result list, so
     * neither works until a reply has been parsed.
     */
    private BaseEPGModel baseEPGModel;
    /**
     * Dates from the first EPG reply; the spinner position indexes into this list to pick the
     * epgdate of a reload.
     */
    private List<DateModel> dateList;
    private Spinner dateSpinner;
    private List<String> pOrigionalList = new ArrayList<>();
    private CatchupListAdapter listAdapter;

    /**
     * Sent as channel_code; it stays empty when the no-argument constructor is used and there is
     * no saved state.
     */
    private String code = "";
    /**
     * Shared by both EPG loaders; each request replaces it, and onResponse cancels whichever one
     * is current.
     */
    private ProgressDialog progress;
    /**
     * Set once a new PIN passes both checks in the create dialog.
     */
    private Boolean isPinCreated = false;
    /**
     * Reused body for profile updates; it is cleared before each fill so no key from an earlier
     * call lingers.
     */
    HashMap<String, String> params = new HashMap<>();
    /**
     * Programme the user last tapped or opened options for; the share and add-to-playlist buttons
     * read it.
     */
    EPGResultModel epgResultModel;
    /**
     * Counts spinner selections so that the first, automatic one is skipped.
     */
    private int flag = 0;

    private String title = "";

    public FragmentsCatchUpMenu() {
    }

    /**
     * code and title are set through this constructor and kept in the saved state when the system
     * recreates the fragment; code becomes the channel_code of every EPG request.
     */
    public FragmentsCatchUpMenu(String title, String code) {
        this.code = code;
        this.title = title;
    }

    /**
     * Restores code and title after the system recreates the fragment; on a fresh start the
     * constructor values stand.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            code = savedInstanceState.getString("code");
            title = savedInstanceState.getString("title");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("code", code);
        outState.putString("title", title);
    }

    /**
     * initIds must run first because every later step reads the views it binds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_epg_menu, container, false);
        mActivity = getActivity();
        initIds();
        updateActionBarUI();
        setProfileData();
        // Only starts the first EPG load; its reply comes back later through onResponse with
        // request code 1.
        getCatchUpData();
        initClickListners();
        // Once an adapter is set, the spinner reports its initial selection through onItemSelected
        // without any user action; flag absorbs that first call.
        dateSpinner.setOnItemSelectedListener(this);

        return view;
    }


    /**
     * Attaches the list, overlay and option-button handlers; they depend on baseEPGModel and
     * epgResultModel having been set by an earlier reply or row action.
     */
    private void initClickListners() {

        list_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Looks the row up by position in the parsed reply's result list.
                epgResultModel = baseEPGModel.getResult().get(position);

                // Hands the chosen programme to the host through its public fields before playback
                // is requested; packs is cleared and isResume is set to false.
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).charge_code = epgResultModel.getCharge_code();
                    ((MainActivity) mActivity).packs = "";
                    ((MainActivity) mActivity).asset_id = epgResultModel.getAsset_id();
                    ((MainActivity) mActivity).isResume = false;
                }
                playVideo();
            }
        });
        list_recommend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Keep the parent from stealing the scroll gesture until the finger is lifted
                list_recommend.getParent().requestDisallowInterceptTouchEvent(true);
                // Only ACTION_UP gives the parent back its gesture handling.
                final int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        list_recommend.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Returning false leaves the event to the ListView, so scrolling and item clicks
                // still work.
                return false;
            }
        });


        // Tapping the dimmed backdrop closes the option overlay.
        lin_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                lin_dialog.setVisibility(View.GONE);
                lin_background.setVisibility(View.GONE);


            }
        });
        // Hides the overlay on the first touch, so the backdrop does not need to register a full
        // click; returning false leaves the event unconsumed.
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
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is the share address with the programme's charge code and type
                // as query parameters, e.g. code AB12 and type catchup give
                // SHARE_URL?code=AB12&type=catchup.
                shareIntent.putExtra(Intent.EXTRA_TEXT, AppConstants.SHARE_URL + "?code=" + epgResultModel.getCharge_code() + "&type=" + epgResultModel.getType());
                Intent chooserIntent = Intent.createChooser(shareIntent, "Choose to share");
                mActivity.startActivity(chooserIntent);

            }
        });
        // Passes the selected asset id to the host, which then fetches the playlists.
        tvAddPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lin_dialog.setVisibility(View.GONE);
                lin_background.setVisibility(View.GONE);
                ((MainActivity) mActivity).asset_id = epgResultModel.getAsset_id();
                ((MainActivity) mActivity).getPlayListFromPlayer();
            }
        });
    }

    /**
     * Reads the profile reply cached in shared preferences. Only error codes 200 and 212 fill the
     * fields, and pin is read only when the result has that key, so a profile without one leaves
     * pin null. Malformed JSON or a missing key is printed, and any fields already read stay set.
     */
    private void setProfileData() {
        String profileResponse = AppSharedPrefrence.getString(getActivity(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        if (profileResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(profileResponse);
                if (jsonObject.getString("error_code").equals("200") || jsonObject.getString("error_code").equals("212")) {
                    name = jsonObject.getJSONObject("result").getString("first_name");
                    mobile = jsonObject.getJSONObject("result").getString("mobile");
                    dob = jsonObject.getJSONObject("result").getString("dob");
                    email = jsonObject.getJSONObject("result").getString("email");
                    if (jsonObject.getJSONObject("result").has("pin"))
                        pin = jsonObject.getJSONObject("result").getString("pin");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Playback is left to the host; on any other host this does nothing.
     */
    private void playVideo() {

        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).getVideoUrlFromChargeCode();
        }
    }

    /**
     * Opens the birth-date picker at today and caps it at today, so no future date can be chosen;
     * the pick returns through onDateSet.
     */
    private void setUSerDate(MoviesModel showModel) {
        Calendar now = Calendar.getInstance();
        AgeConfirmationDialog dpd = AgeConfirmationDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.show(mActivity.getFragmentManager(), "Datepickerdialog");
        dpd.setMaxDate(now);
    }

    /**
     * A stored non-empty PIN leads to the confirm dialog; a null or empty one leads to creating a
     * PIN.
     */
    private void checkUserPinAvailable(MoviesModel showModel) {

        if (pin != null && !pin.equalsIgnoreCase("")) {
            confirmPinDialog(showModel);
        } else {
            createNewPinDialog();
        }

    }

    /**
     * Tells the user the age check failed; its one button only closes it.
     */
    private void ageValidationfailedDialog() {
        Dialog age_failed_dialog = new Dialog(mActivity, R.style.Theme_CustomDialog);
        age_failed_dialog.setContentView(R.layout.dialog_age_validation_failed);

        TextView tv_done;
        tv_done = (TextView) age_failed_dialog.findViewById(R.id.tv_age_failed_ok);


        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                age_failed_dialog.cancel();
            }
        });

        age_failed_dialog.show();
    }

    /**
     * Both fields must hold exactly four characters and match before the PIN is sent as a profile
     * update; otherwise a toast names the failed rule and the dialog stays open.
     */
    private void createNewPinDialog() {
        Dialog crete_pin_dialog = new Dialog(mActivity, R.style.Theme_CustomDialog);
        crete_pin_dialog.setContentView(R.layout.dialog_age_create_pin);

        TextView tv_done, tv_skip;
        EditText et_new_pin, et_new_pin_confirm;

        tv_done = (TextView) crete_pin_dialog.findViewById(R.id.tv_done);
        tv_skip = (TextView) crete_pin_dialog.findViewById(R.id.tv_skip);
        et_new_pin = (EditText) crete_pin_dialog.findViewById(R.id.et_new_pin);
        et_new_pin_confirm = (EditText) crete_pin_dialog.findViewById(R.id.et_new_pin_confirm);

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length is checked first, e.g. 1234 and 123 gives the four-digit toast, while
                // 1234 and 1243 passes the length check and gets the mismatch toast.
                if (et_new_pin.getText().toString().length() == 4 && et_new_pin_confirm.getText().toString().length() == 4) {
                    if (et_new_pin.getText().toString().equalsIgnoreCase(et_new_pin_confirm.getText().toString())) {
                        isPinCreated = true;
                        // Sends the new PIN together with the stored name, birth date and email;
                        // the reply comes back as request code 5.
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

    /**
     * Plays only when the four typed characters equal the stored pin, compared ignoring case; a
     * wrong or short entry keeps the dialog open with a toast.
     */
    private void confirmPinDialog(MoviesModel showModel) {
        Dialog confirm_pin_dialog = new Dialog(mActivity, R.style.Theme_CustomDialog);
        confirm_pin_dialog.setContentView(R.layout.dialog_age_confirm_pin);

        TextView tv_done, tv_cancel;
        EditText et_confirm_pin;

        tv_done = (TextView) confirm_pin_dialog.findViewById(R.id.tv_done);
        tv_cancel = (TextView) confirm_pin_dialog.findViewById(R.id.tv_cancel);
        et_confirm_pin = (EditText) confirm_pin_dialog.findViewById(R.id.et_confirm_pin);

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (et_confirm_pin.getText().toString().length() == 4) {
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

    /**
     * Builds the update body from whichever profile values are non-null, then posts it with the
     * session id as authorization; the reply is handled as request code 5. Passing null sends no
     * pin key, which is what onDateSet does after a new birth date. mobile is never sent.
     */
    private void getDataForUpdateProfile(String getpin) {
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

        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(mActivity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makePostRequest(mActivity, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, header, this, "ProfileActivity", 5);
    }

    /**
     * Loads the channel's guide with no epgdate parameter; request code 1 makes the reply also
     * fill the date spinner.
     */
    private void getCatchUpData() {

        // A new progress dialog replaces the field each time, and onResponse cancels only the
        // current one.
        progress = new ProgressDialog(mActivity);
        progress.setMessage("Please wait...");
        progress.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("channel_code", code);
        params.put("is_avail", "t");

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(mActivity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequestForEPG(mActivity, ApiConstants.API_ADDRESS.GET_EPG.path,
                params,
                header,
                this,
                "LiveTv", 1);


    }

    /**
     * Reloads the guide for one date; request code 100 makes the reply refresh only the list and
     * keep the spinner's dates. A null or empty date sends no epgdate, giving the same query as
     * the first load.
     */
    private void getCatchUpData(String date) {

        progress = new ProgressDialog(mActivity);
        progress.setMessage("Please wait...");
        progress.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("channel_code", code);
        params.put("is_avail", "t");
        if (date != null && date.length() > 0) {
            params.put("epgdate", date);
        }

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(mActivity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequestForEPG(mActivity, ApiConstants.API_ADDRESS.GET_EPG.path,
                params,
                header,
                this,
                "LiveTv", 100);

    }

    @Override
    public void onResponse(String response, int requestCode) throws IOException {
        // Replies that arrive after the fragment is detached, or while its activity is finishing,
        // are dropped, because the views and activity may no longer be usable.
        if (isAdded() && !mActivity.isFinishing()) {
            if (requestCode == 1) {
                // Any reply ends the wait. The empty state stands until a 200 reply below shows
                // its list, so a reply that fails to parse or carries an error shows it.
                if (progress != null) {
                    progress.cancel();
                }
                nothing_here.setVisibility(View.VISIBLE);
                list_recommend.setVisibility(View.GONE);
                objectMapper = new ObjectMapper();
                try {
                    baseEPGModel = objectMapper.readValue(response, BaseEPGModel.class);

                    if (baseEPGModel.getErrorCode().equalsIgnoreCase("200")) {
                        // dateList takes the reply's dates even when they are null or empty, but
                        // the spinner is refilled only when there is at least one date.
                        dateList = baseEPGModel.getDateList();
                        if ((baseEPGModel.getDateList() != null) && (baseEPGModel.getDateList().size() > 0)) {
                            setCategorySwitcherDropDown(dateList);
                        }
                        List<EPGResultModel> tempMovieList = baseEPGModel.getResult();

                        if (tempMovieList != null && tempMovieList.size() > 0) {
                            nothing_here.setVisibility(View.GONE);
                            list_recommend.setVisibility(View.VISIBLE);
                            int index = 0;
                            if (tempMovieList != null) {

                                // Newest first; the programme playing now is dropped and the list scrolled to its place
                                Collections.reverse(tempMovieList);
                                // For example, server order A,B,C,D with C playing now becomes
                                // D,C,B,A; C at index 1 is removed, leaving D,B,A, and the list
                                // opens at index 1 on B, which now sits where C was.
                                for (int i = 0; i < tempMovieList.size(); i++) {
                                    // Only the first row marked y or Y is removed; if no row is
                                    // marked, index stays 0 and the list opens at the top.
                                    if (tempMovieList.get(i).getPlaynow().equalsIgnoreCase("y")) {
                                        index = i;
                                        tempMovieList.remove(i);
                                        break;
                                    }
                                }

                                listAdapter = new CatchupListAdapter(this, mActivity, tempMovieList);

                                list_recommend.setAdapter(listAdapter);
                                list_recommend.setSelection(index);
                            }
                        } else {
                            nothing_here.setVisibility(View.VISIBLE);
                            list_recommend.setVisibility(View.GONE);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 100) {
                // As in the initial load: the wait ends, and the previous date's rows give way to
                // the empty state unless a 200 reply brings the new ones.
                if (progress != null) {
                    progress.cancel();
                }
                nothing_here.setVisibility(View.VISIBLE);
                list_recommend.setVisibility(View.GONE);
                objectMapper = new ObjectMapper();
                try {
                    baseEPGModel = objectMapper.readValue(response, BaseEPGModel.class);

                    if (baseEPGModel.getErrorCode().equalsIgnoreCase("200")) {
                        // Unlike code 1, the date list and spinner are left untouched, so the
                        // user's chosen date stays selected.
                        List<EPGResultModel> tempMovieList = baseEPGModel.getResult();

                        if (tempMovieList != null && tempMovieList.size() > 0) {
                            nothing_here.setVisibility(View.GONE);
                            list_recommend.setVisibility(View.VISIBLE);
                            int index = 0;
                            if (tempMovieList != null) {


                                // Same reversal and removal of the now-playing row as in the first
                                // load.
                                Collections.reverse(tempMovieList);
                                for (int i = 0; i < tempMovieList.size(); i++) {
                                    if (tempMovieList.get(i).getPlaynow().equalsIgnoreCase("y")) {
                                        index = i;
                                        tempMovieList.remove(i);
                                        break;
                                    }
                                }

                                listAdapter = new CatchupListAdapter(this, mActivity, tempMovieList);

                                list_recommend.setAdapter(listAdapter);
                                list_recommend.setSelection(index);
                            }
                        } else {
                            nothing_here.setVisibility(View.VISIBLE);
                            list_recommend.setVisibility(View.GONE);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 5) {
                // Profile update reply, sent by getDataForUpdateProfile.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("error_code").equals("200")) {
                            // Only a successful reply is cached for setProfileData.
                            AppSharedPrefrence.putString(mActivity,
                                    AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO,
                                    response);
                            // The fields are refreshed from the reply; email is not read here, so
                            // the cached value stays.
                            name = jsonObject.getJSONObject("result").getString("first_name");
                            mobile = jsonObject.getJSONObject("result").getString("mobile");
                            dob = jsonObject.getJSONObject("result").getString("dob");
                            // A reply with a pin key prompts for a new PIN only when the user is
                            // 18 or older by the stored birth date and that pin is blank; a reply
                            // with no pin key always prompts.
                            if (jsonObject.getJSONObject("result").has("pin")) {
                                pin = jsonObject.getJSONObject("result").getString("pin");
                                if (!dob.equalsIgnoreCase("")) {
                                    // dob is "year month day"; a year is taken off while this
                                    // year's birthday is still to come.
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
            }
        }
    }

    /**
     * Errors get no handling in this fragment.
     */
    @Override
    public void onError(String error, int requestCode) {

    }

    @Override
    public void onDateSet(AgeConfirmationDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        // monthOfYear is zero-based, hence the +1. The parts are space-separated with no zero
        // padding.
        dob = year + " " + (monthOfYear + 1) + " " + dayOfMonth;
        // An under-18 date shows the failure dialog, and the date is sent as a profile update in
        // either case.
        if (AppUtils.getAge(dob) < 18) {
            ageValidationfailedDialog();
        }
        // With a null pin the update carries only name, dob and email; its code 5 reply may then
        // ask for a PIN.
        getDataForUpdateProfile(null);
    }

    /**
     * Public entry for a row's option action. It records the row and its programme, then shows the
     * overlay whose share and playlist buttons act on that programme; pos must lie within the
     * current reply's result list.
     */
    public void openOptionDialog(int pos) {
        this.pos = pos;
        epgResultModel = baseEPGModel.getResult().get(pos);
        lin_dialog.setVisibility(View.VISIBLE);
        lin_background.setVisibility(View.VISIBLE);

    }


    /**
     * Both overlay parts start hidden, and nothing_here is bound here even though it is declared
     * further down.
     */
    private void initIds() {
        list_recommend = (ListView) view.findViewById(R.id.list_recommend);
        lin_background = (LinearLayout) view.findViewById(R.id.rel_background);
        lin_dialog = (LinearLayout) view.findViewById(R.id.lin_option_dialog);
        tvAddPlaylist = (TextView) view.findViewById(R.id.tv_add_playlist);
        tv_share = (TextView) view.findViewById(R.id.tv_share);
        lin_dialog.setVisibility(View.GONE);
        lin_background.setVisibility(View.GONE);
        dateSpinner = (Spinner) view.findViewById(R.id.date_spinner);
        nothing_here = (View) view.findViewById(R.id.nothing_here);

    }

    /**
     * Restyles the host's toolbar for this screen: it hides the toolbar spinner and filter icon,
     * applies the live-TV colours, shows the bottom tab and sets the channel title.
     */
    private void updateActionBarUI() {
        if (mActivity instanceof AppCompatActivity) {
            ((MainActivity) mActivity).getSpinnnerInActionBar().setVisibility(View.GONE);
            ((MainActivity) mActivity).filterIcon(false);
            ((MainActivity) mActivity).drawerLayout.setStatusBarBackground(R.color.tab_live_tv_dark);
            ((MainActivity) mActivity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_live_tv));
            ((MainActivity) mActivity).showBottomTab();
            ((MainActivity) mActivity).setScreenTitle(title);

        }
    }

    /**
     * Fills the date spinner with the reply's dates; the initial selection that follows is the
     * call that flag skips.
     */
    private void setCategorySwitcherDropDown(List<DateModel> dateModels) {


        CatchupDateSpinnerAdapter arrayAdapter = new CatchupDateSpinnerAdapter(mActivity,
                R.layout.catchup_spinner_rows, dateModels, null);
        dateSpinner.setAdapter(arrayAdapter);

    }

    private View nothing_here;

    /**
     * Colours the visible selected label white, then reloads the guide for the chosen date from
     * the second call on, e.g. picking position 2 sends dateList.get(2).getBasicDate() as epgdate
     * with request code 100. Exceptions, such as a first child that is missing or is not a
     * RelativeLayout, are printed and the selection is ignored.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        try {
            if (((TextView) ((RelativeLayout) adapterView.getChildAt(0)).findViewById(R.id.tv_category_item)) != null)
                ((TextView) ((RelativeLayout) adapterView.getChildAt(0)).findViewById(R.id.tv_category_item)).setTextColor(Color.parseColor("#ffffff"));

            // The first call comes from the spinner's initial selection, not from the user
            if (flag == 0)
                flag += 1;
            else {
                if (dateList != null && dateList.size() > 0) {
                    getCatchUpData(dateList.get(position).getBasicDate());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing happens when the selection clears; the list keeps its last rows.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
