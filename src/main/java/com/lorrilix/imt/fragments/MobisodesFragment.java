/*
 * Shows a paged list of mobisodes, either for a header tab chosen through the fragment arguments
 * or for a search text given to the constructor, and gates adult titles behind an age check and a
 * 4-digit PIN. onActivityCreated sends the first request, builds the list adapter over the shared
 * moviesContentModel, and reads the cached user profile. onResponse appends each page to that
 * model and refreshes the adapter, while scrolling to the end asks for the next page until
 * totalPageCount is reached. A click stores the chosen title's details on MainActivity, then plays
 * it, opens the date picker, or shows a PIN dialog. Profile updates come back under request code 5
 * and decide which dialog follows.
 */
package com.lorrilix.imt.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.adapters.MobisodesOptionsItemsAdapter;
import com.lorrilix.imt.datepickers.AgeConfirmationDialog;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.AssetResponseModel;
import com.lorrilix.imt.models.MoviesContentModel;
import com.lorrilix.imt.models.MoviesModel;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.lorrilix.imt.utils.AppUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobisodesFragment extends BaseListFragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener, AgeConfirmationDialog.OnDateSetListener {
    private ObjectMapper objectMapper;
    private Activity activity;
    /**
     * Filled from the fragment arguments and lowercased; module is set only when from is
     * "exclusive" or "original", and is used as the prefix of the shared-preference keys for the
     * language and genre filters.
     */
    private String tab, module, type,from;
    private MoviesContentModel moviesContentModel;
    MoviesModel showModel;
    private AssetResponseModel assetResponseModel;
    private MobisodesOptionsItemsAdapter mAdapter;
    /**
     * Used only to work out totalPageCount from the server's total count; the requests themselves
     * send the literal "10", so both must change together.
     */
    private int limit = 10;
    /**
     * Page bookkeeping: currentPage is the last page requested, totalPageCount is set from the
     * first page's response, and scrolling stops asking once currentPage equals totalPageCount.
     */
    private int currentPage = 1;
    private int totalPageCount = 1;
    /**
     * One map is reused by every list request, so a key put once stays for every later request;
     * for example, header_tab_filter is set only in onActivityCreated but goes with every page
     * request.
     */
    HashMap<String, String> params = new HashMap<>();
    private int clickedItemPosition = 0;
    /**
     * Profile values read from the cached profile JSON or from a profile-update response; dob
     * drives the age gate and pin is what confirmPinDialog compares against.
     */
    private String pin, dob, mobile, name, email;
    /**
     * Set once the user creates a PIN, so that the next successful profile-update response starts
     * playback straight away instead of asking for the new PIN again.
     */
    private Boolean isPinCreated = false;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
    private String search_name;


    public MobisodesFragment() {

    }

    /**
     * Passing a search text puts the fragment in search mode: onActivityCreated then runs the
     * search request instead of reading tab arguments.
     */
    public MobisodesFragment(String search_name) {
        this.search_name = search_name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system rebuilds the fragment through the no-argument constructor, so the search text
        // saved in onSaveInstanceState is restored here to stay in search mode.
        if (search_name == null && savedInstanceState != null) {
            search_name = savedInstanceState.getString("search_name");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("search_name", search_name);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        swipeRefreshLayout.setOnRefreshListener(this);
        moviesContentModel = new MoviesContentModel();
        if (search_name == null) {
            try {
                // The arguments must carry header_tab_filter, type and from; if any is missing,
                // toLowerCase throws, the catch swallows it, and neither the tab request nor the
                // action bar update runs.
                tab = getArguments().getString("header_tab_filter").toLowerCase();
                type = getArguments().getString("type").toLowerCase();
                from = getArguments().getString("from").toLowerCase();
                if (from.equalsIgnoreCase("exclusive")) {
                    module = "exclusive";
                } else if (from.equalsIgnoreCase("original")) {
                    module = "original";

                }
                // This one fixed tab id is sent as an empty header_tab_filter; every other tab id
                // is sent as it is.
                if (tab.equalsIgnoreCase("5682cc23cc95b319a65da892")) {

                    params.put("header_tab_filter", "");
                } else {
                    params.put("header_tab_filter", tab);
                }

                getDataForSelectedTab();
                updateActionBarUI();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            getDataForSearchData();
        }

        bar.setVisibility(View.VISIBLE);
        // The adapter wraps the same moviesContentModel that onResponse appends to, so
        // notifyDataSetChanged is enough to show each new page.
        mAdapter = new MobisodesOptionsItemsAdapter(activity, moviesContentModel, this, type);
        mlistView.setAdapter(mAdapter);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float screenWidth = displayMetrics.widthPixels / displayMetrics.density;
        String profile_sharedPref_response = AppSharedPrefrence.getString(getActivity(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        if (profile_sharedPref_response != null) {
            JSONObject mainObj = null;
            try {
                mainObj = new JSONObject(profile_sharedPref_response);
                // The cached profile is used when its error_code is "200" or "212"; pin is
                // optional in the result, so it stays null when absent, and checkUserPinAvailable
                // then offers to create one.
                if (mainObj.getString("error_code").equals("200") || mainObj.getString("error_code").equals("212")) {
                    name = mainObj.getJSONObject("result").getString("first_name");
                    mobile = mainObj.getJSONObject("result").getString("mobile");
                    dob = mainObj.getJSONObject("result").getString("dob");
                    email = mainObj.getJSONObject("result").getString("email");
                    if (mainObj.getJSONObject("result").has("pin")) {
                        pin = mainObj.getJSONObject("result").getString("pin");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The click position indexes the result list directly; the fields set on
                // MainActivity are what getVideoUrlFromChargeCode and the later PIN dialogs rely
                // on.
                showModel = moviesContentModel.getResult().get(position);
                ((MainActivity) activity).charge_code = showModel.code;
                ((MainActivity) activity).packs = showModel.getPacks();
                ((MainActivity) activity).asset_id = showModel._id;
                ((MainActivity) activity).isResume = false;
                ((MainActivity) activity).iv_clicked_image = (ImageView) view.findViewById(R.id.thumbnail);
                // Adult titles need a known date of birth, an age of 18 or more, and then a PIN;
                // other titles play at once.
                if (showModel.is_adult.equalsIgnoreCase("yes")) {
                    // With no date of birth, the date picker opens and the flow continues in
                    // onDateSet and then in the request code 5 response.
                    if (dob == null || dob.equalsIgnoreCase("")) {
                        setUSerDate(showModel);
                        return;
                    }

                    int age = AppUtils.getAge(dob);
                    if (age >= 18) {
                        checkUserPinAvailable(showModel);
                    } else {
                        ageValidationfailedDialog();
                    }
                } else {
                    ((MainActivity) activity).getVideoUrlFromChargeCode();
                }
            }
        });
        mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                // With 20 rows and a threshold of 2, the next page is requested once scrolling
                // stops with the last visible position at 18 or later.
                int threshold = 2;
                int count = mlistView.getCount();

                // Load the next page once scrolling stops near the end of the list
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mlistView.getLastVisiblePosition() >= count
                            - threshold) {
                        if (currentPage < totalPageCount) {
                            ++currentPage;
                            getDataForSelectedTab(currentPage);
                        }
                    }
                }
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * The picker opens on today and today is also its latest date, so a future birth date cannot
     * be picked; the result arrives in onDateSet because this fragment is passed as the listener.
     */
    private void setUSerDate(MoviesModel showModel) {
        Calendar now = Calendar.getInstance();
        final AgeConfirmationDialog dpd = AgeConfirmationDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );

        dpd.show(activity.getFragmentManager(), "Datepickerdialog");
        dpd.setMaxDate(now);

    }

    private void checkUserPinAvailable(MoviesModel showModel) {
        if (pin == null || pin.equalsIgnoreCase("")) {
            createNewPinDialog();

        } else {
            confirmPinDialog(showModel);
        }
    }

    private void ageValidationfailedDialog() {
        final Dialog age_failed_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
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

    /**
     * Both fields must hold exactly 4 characters and match; on success the PIN is sent with a
     * profile update (request code 5) and the dialog closes. Skip only closes it, so the title
     * does not play.
     */
    private void createNewPinDialog() {
        final Dialog crete_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        crete_pin_dialog.setContentView(R.layout.dialog_age_create_pin);
        TextView tv_done = (TextView) crete_pin_dialog.findViewById(R.id.tv_done);
        TextView tv_skip = (TextView) crete_pin_dialog.findViewById(R.id.tv_skip);
        final EditText et_new_pin, et_new_pin_confirm;
        et_new_pin = (EditText) crete_pin_dialog.findViewById(R.id.et_new_pin);
        et_new_pin_confirm = (EditText) crete_pin_dialog.findViewById(R.id.et_new_pin_confirm);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_new_pin.getText().toString().length() != 4 || et_new_pin_confirm.getText().toString().length() != 4) {
                    AppUtils.showToast(activity, getResources().getString(R.string.enter_four_digit));
                } else {
                    if (et_new_pin.getText().toString().equalsIgnoreCase(et_new_pin_confirm.getText().toString())) {
                        isPinCreated = true;
                        getDataForUpdateProfile(et_new_pin.getText().toString());
                        crete_pin_dialog.cancel();
                    } else {
                        AppUtils.showToast(activity, getResources().getString(R.string.pin_not_match));

                    }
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
        final Dialog confirm_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        confirm_pin_dialog.setContentView(R.layout.dialog_age_confirm_pin);
        TextView tv_done = (TextView) confirm_pin_dialog.findViewById(R.id.tv_done);
        TextView tv_cancel = (TextView) confirm_pin_dialog.findViewById(R.id.tv_cancel);
        final EditText et_confirm_pin;
        et_confirm_pin = (EditText) confirm_pin_dialog.findViewById(R.id.et_confirm_pin);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked before comparing with the stored pin; a match starts
                // playback through MainActivity using the fields set at click time.
                if (et_confirm_pin.getText().toString().length() != 4) {
                    AppUtils.showToast(activity, getResources().getString(R.string.enter_four_digit));
                } else {
                    if (pin.equalsIgnoreCase(et_confirm_pin.getText().toString())) {
                        ((MainActivity) activity).getVideoUrlFromChargeCode();
                        confirm_pin_dialog.cancel();
                    } else {
                        AppUtils.showToast(activity, getResources().getString(R.string.enter_pin_does_not_match));
                    }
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
     * Only non-null values are sent, so calling this with null (after the date picker) updates the
     * profile without touching the PIN. Request code 5 routes the reply to the profile branch of
     * onResponse.
     */
    private void getDataForUpdateProfile(String getpin) {
        bar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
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
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path,
                params, header, this, "ProfileActivity", 5);

    }

    /**
     * The title and colours follow the from argument: the exclusive and original sources share the
     * home colours, and every other value gets the movies colours and title.
     */
    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            if (from.equalsIgnoreCase("exclusive")) {
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor((getResources().getColor(R.color.tab_home)));
                ((MainActivity) activity).setScreenTitle(getString(R.string.exclusive));
            } else if (from.equalsIgnoreCase("original")) {
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor((getResources().getColor(R.color.tab_home)));
                ((MainActivity) activity).setScreenTitle(getString(R.string.original));

            } else {
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_movies_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor((getResources().getColor(R.color.tab_movies)));
                ((MainActivity) activity).setScreenTitle(getString(R.string.mobisodes));
            }


        }

    }


    @Override
    public void onResponse(String response, int requestCode) {
        if (requestCode == 1) {
            // The list response is dropped when the fragment is detached or the activity is
            // finishing, since the views and resources it touches may be gone.
            if (isAdded() && !activity.isFinishing()) {
                objectMapper = new ObjectMapper();
                try {
                    MoviesContentModel tempMoviesContentModel = objectMapper.readValue(response, MoviesContentModel.class);

                    if (tempMoviesContentModel.getError_code() == 200) {
                        lin_empty_state.setVisibility(View.GONE);
                        // Page count is worked out from the first page's total count
                        if (moviesContentModel.getResult().size() == 0) {
                            if (tempMoviesContentModel.count <= limit) {
                                totalPageCount = 1;
                            } else {
                                totalPageCount = tempMoviesContentModel.count / limit;
                                if (tempMoviesContentModel.count % limit > 0) {
                                    ++totalPageCount;
                                }
                            }
                        }
                        moviesContentModel.addDataToList(tempMoviesContentModel.getResult());
                        mAdapter.notifyDataSetChanged();
                        // Checked after appending, so the empty state shows only when the first
                        // page itself came back with no results.
                        if (moviesContentModel.getResult().size() == 0) {
                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText("why dont you try looking for mobisodes in other tabs?");
                        }
                    } else {
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText("why dont you try looking for mobisodes in other tabs?");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 5) {
            if (response != null) {
                JSONObject mainObj = null;

                try {
                    mainObj = new JSONObject(response);

                    if (mainObj.getString("error_code").equals("200")) {
                        // The new profile is cached so that later screens read the updated dob and
                        // pin.
                        AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                        name = mainObj.getJSONObject("result").getString("first_name");
                        mobile = mainObj.getJSONObject("result").getString("mobile");
                        dob = mainObj.getJSONObject("result").getString("dob");
                        // With a PIN in the result and an adult dob, an empty PIN opens the create
                        // dialog; a PIN the user just created plays at once; otherwise the user
                        // must confirm it. An under-18 or empty dob leads to no further dialog.
                        if (mainObj.getJSONObject("result").has("pin")) {
                            pin = mainObj.getJSONObject("result").getString("pin");
                            if (!dob.equalsIgnoreCase("")) {
                                int age = AppUtils.getAge(dob);
                                if (age >= 18) {
                                    if (pin == null || pin.trim().equalsIgnoreCase("")) {
                                        createNewPinDialog();
                                    } else {
                                        if (isPinCreated) {
                                            ((MainActivity) activity).getVideoUrlFromChargeCode();
                                        } else {
                                            confirmPinDialog(showModel);
                                        }
                                    }
                                }
                            }
                        } else if (!dob.equalsIgnoreCase("") && AppUtils.getAge(dob) >= 18) {
                            createNewPinDialog();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs for both request codes, whatever the result, so the progress bar and the refresh
        // spinner always stop.
        bar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);


    }

    @Override
    public void onError(String error, int requestCode) {
        if (isAdded() && !activity.isFinishing()) {
            bar.setVisibility(View.GONE);
            // Only a failed list request shows the empty state; a failed profile update just stops
            // the progress indicators.
            if (requestCode == 1) {
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText("why dont you try looking for mobisodes in other tabs?");
            }
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    public void getDataForSearchData() {
        if (moviesContentModel != null) {
            // Clearing first makes onResponse treat the reply as a first page and set
            // totalPageCount from it.
            moviesContentModel.getResult().clear();
        }
        params.put("type", "mobisode");
        params.put("search_text", search_name);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path,
                params, header, this, "Movies", 1);
    }

    public void getDataForSelectedTab() {
        String language_ids = AppSharedPrefrence.getString(activity, module + "language");
        String genre_ids = AppSharedPrefrence.getString(activity, module + "genre");

        // The filter mark shows on MainActivity when either stored id string is longer than 5
        // characters after trimming.
        if (language_ids.trim().length() > 5 || genre_ids.trim().length() > 5) {
            ((MainActivity) activity).isFilterApplied(true);
        } else {
            ((MainActivity) activity).isFilterApplied(false);
        }
        params.put("type", "mobisode");
        params.put("genre", genre_ids);
        params.put("language", language_ids);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("limit", "10");
        params.put("page_no", "1");

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path,
                params, header, this, "Movies", 1);
    }

    /**
     * Asks for the given page with the same filters as the first page, without changing the filter
     * mark; it is called from the scroll listener after currentPage has been raised.
     */
    public void getDataForSelectedTab(int currentPage) {
        String language_ids = AppSharedPrefrence.getString(activity, module + "language");
        String genre_ids = AppSharedPrefrence.getString(activity, module + "genre");

        params.put("type", "mobisode");
        params.put("genre", genre_ids);
        params.put("language", language_ids);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("limit", 10 + "");
        params.put("page_no", currentPage + "");

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path,
                params, header, this, "Movies", 1);
    }

    @Override
    public void onRefresh() {
        // In tab mode, the list is cleared and the page is reset to 1 before fetching, so the
        // first reply sets the page count again; in search mode, pulling only stops the spinner.
        if (search_name == null) {
            if (moviesContentModel != null) {
                moviesContentModel.getResult().clear();
            }
            currentPage = 1;
            swipeRefreshLayout.setRefreshing(true);
            getDataForSelectedTab();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void notifyAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDateSet(AgeConfirmationDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        // The date is joined with spaces after adding 1 to the month value, so year 1990,
        // monthOfYear 0, dayOfMonth 5 gives "1990 1 5".
        dob = year + " " + (monthOfYear + 1) + " " + dayOfMonth;
        int age = AppUtils.getAge(dob);
        if (age < 18) {
            ageValidationfailedDialog();
        }
        // The date is sent to the profile even when the age check fails; the request code 5
        // response then opens the PIN dialog only for an age of 18 or more.
        getDataForUpdateProfile(null);
    }
}
