/*
 * Shows a paged grid of content items for one tab, or the results of one text search, and puts an
 * age check and a four-digit PIN in front of adult items before they play. onCreateView picks list
 * or search mode from search_name, fills the shared params map and sends a GET with request code
 * 1. onResponse appends each page to moviesContentModel, which the adapter displays, and the
 * scroll listener asks for further pages until totalPageCount is reached. Clicking an item hands
 * its details to MainActivity and then either plays it or opens the date, PIN-create or
 * PIN-confirm dialogs. There, a profile update with request code 4 comes back through onResponse,
 * which picks the next dialog.
 */
package com.lorrilix.imt.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.adapters.SpotlightOptionsItemsAdapter;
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

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The search text of the search constructor below is kept in the saved state when the system
 * recreates the fragment with the empty constructor; the menu id comes back from the arguments.
 */
@SuppressLint("ValidFragment")

public class SpotlightContentFragment extends Fragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener, AgeConfirmationDialog.OnDateSetListener {

    //===========================================================
    // Fields
    //===========================================================

    private Activity activity;
    private int clickedItemPosition = 0;
    /**
     * Page size used to turn the server's total count into totalPageCount; the requests send the
     * same size as the literal "10", so the two must change together.
     */
    private int limit = 10;
    /**
     * Last page requested; the scroll listener raises it and pull-to-refresh puts it back to 1.
     */
    private int currentPage = 1;
    /**
     * Number of pages for the current list, worked out only from the first response after the list
     * was empty; while it stays 1 the scroll listener asks for no further page.
     */
    private int totalPageCount = 1;
    private GridView mlistView;
    private SpotlightOptionsItemsAdapter mAdapter;


    /**
     * List and search requests write their keys into this one map. The profile update sends its own
     * map, so the tab filter stays here.
     */
    HashMap<String, String> params = new HashMap<>();
    private String tab;
    private String type;
    private String name;
    private String mobile;
    private String from;
    private String dob;
    private String pin;
    /**
     * Prefix of the stored genre and language filter keys, chosen from the "from" argument.
     */
    private String module;
    private String email;
    private MoviesContentModel moviesContentModel;
    /**
     * Item clicked last; kept so that a later profile-update reply can open the PIN confirmation
     * for it.
     */
    private MoviesModel showModel;
    private ObjectMapper objectMapper;
    private AssetResponseModel assetResponseModel;
    private ProgressBar bar;
    SwipeRefreshLayout swipeRefreshLayout;
    private String search_name;
    /**
     * Set when the user creates a PIN in this fragment, so that the profile-update reply starts
     * playback instead of asking for the new PIN again.
     */
    private Boolean isPinCreated = false;
    TextView empty_state_text;
    LinearLayout lin_empty_state;
    private int pos;
    /**
     * Hides the progress bar for the one list request started by pull-to-refresh, because the
     * swipe indicator is already showing.
     */
    private Boolean isPullToRefresh = false;

    //===========================================================
    // Constructors
    //===========================================================

    public SpotlightContentFragment() {
    }

    /**
     * Stores the menu id as the tab filter; in list mode onCreateView overwrites that key from the
     * arguments.
     */
    @SuppressLint("ValidFragment")
    public SpotlightContentFragment(String menu_id) {
        params.put("header_tab_filter", menu_id);
    }

    /**
     * Opens the fragment in search mode; only search_name is kept, and the second argument is not
     * used.
     */
    @SuppressLint("ValidFragment")
    public SpotlightContentFragment(String search_name, String search) {
        this.search_name = search_name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A name set by the constructor wins; otherwise the one written by onSaveInstanceState is
        // restored, so a recreated fragment stays in search mode.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spotlight_content, container, false);
        activity = getActivity();
        mlistView = (GridView) view.findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        bar = (ProgressBar) view.findViewById(R.id.bar);

        // A null search_name means list mode, driven by the arguments; otherwise a single search
        // request is sent.
        if (search_name == null) {
            try {
                // A missing argument throws here; the catch below prints it, and then no list
                // request is sent.
                tab = getArguments().getString("header_tab_filter").toLowerCase();
                type = getArguments().getString("type").toLowerCase();
                from = getArguments().getString("from").toLowerCase();

                // The module decides which stored filters are read, e.g. "original" reads the keys
                // "originallanguage" and "originalgenre"; any other value falls back to
                // "spotlight".
                if (from.equalsIgnoreCase("exclusive")) {
                    module = "exclusive";
                } else if (from.equalsIgnoreCase("original")) {
                    module = "original";
                } else {
                    module = "spotlight";
                }
                // Type "all" sends an empty tab filter, so the list is not limited to one tab.
                if (type.equalsIgnoreCase("all")) {
                    params.put("header_tab_filter", "");
                } else {
                    params.put("header_tab_filter", tab);
                }
                getDataForSelectedCategory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getDataForSearchData();
        }

        // The adapter is bound to this same model instance; onResponse appends into it and then
        // calls notifyDataSetChanged, so the grid shows the new items.
        moviesContentModel = new MoviesContentModel();
        mAdapter = new SpotlightOptionsItemsAdapter(activity, moviesContentModel, type);
        mlistView.setAdapter(mAdapter);

        empty_state_text = (TextView) view.findViewById(R.id.empty_text);
        lin_empty_state = (LinearLayout) view.findViewById(R.id.empty_state);

        // The stored profile is used only when its error_code is "200" or "212"; pin is optional,
        // but a missing required key throws, and the fields not yet read stay null.
        String profileResponse = AppSharedPrefrence.getString(getActivity(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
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

        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked position is used as an index into the loaded results.
                showModel = moviesContentModel.getResult().get(position);
                // The item's charge code, packs and id go to MainActivity before any dialog,
                // because each path that plays the item ends in
                // MainActivity.getVideoUrlFromChargeCode.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).charge_code = showModel.code;
                    ((MainActivity) activity).packs = showModel.getPacks();
                    ((MainActivity) activity).asset_id = showModel._id;
                    ((MainActivity) activity).isResume = false;
                    ((MainActivity) activity).currentTab = "8";
                    ((MainActivity) activity).iv_clicked_image = (ImageView) view.findViewById(R.id.thumbnail);
                }

                // Adult items need a known date of birth and an age of at least 18, then a PIN;
                // without a date of birth the date picker opens first, and non-adult items play at
                // once.
                if (showModel.is_adult.equalsIgnoreCase("yes")) {
                    if (dob != null && !dob.equalsIgnoreCase("")) {
                        if (AppUtils.getAge(dob) >= 18) {
                            checkUserPinAvailable(showModel);
                        } else {
                            ageValidationfailedDialog();
                        }
                    } else {
                        setUSerDate(showModel);
                    }

                } else {

                    ((MainActivity) activity).getVideoUrlFromChargeCode();
                }
            }
        });


        mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // With a threshold of 1 the next page loads once the last item is visible, e.g. 20
                // items loaded and last visible position 19, since 19 >= 20 - 1.
                int threshold = 1;
                int count = mlistView.getCount();
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mlistView.getLastVisiblePosition() >= count - threshold) {
                        // Stops after the last page, e.g. with totalPageCount 3 only pages 2 and 3
                        // are requested.
                        if (currentPage < totalPageCount) {
                            currentPage++;
                            getDataForSelectedCategory(currentPage);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        return view;
    }

    /**
     * The picker opens on today's date; this fragment is its listener, so the chosen date arrives
     * in onDateSet.
     */
    private void setUSerDate(MoviesModel showModel) {
        Calendar now = Calendar.getInstance();
        AgeConfirmationDialog dpd = AgeConfirmationDialog.newInstance(this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );

        dpd.show(activity.getFragmentManager(), "Datepickerdialog");
    }


    /**
     * A non-empty stored PIN is confirmed; otherwise the user is asked to create one.
     */
    private void checkUserPinAvailable(final MoviesModel showModel) {
        if (pin != null && !pin.equalsIgnoreCase("")) {
            confirmPinDialog(showModel);
        } else {
            createNewPinDialog();
        }
    }

    private void ageValidationfailedDialog() {

        // Its only button closes the dialog; the item is not played.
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

    private void createNewPinDialog() {
        final Dialog crete_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        crete_pin_dialog.setContentView(R.layout.dialog_age_create_pin);
        TextView tv_done = (TextView) crete_pin_dialog.findViewById(R.id.tv_done);
        TextView tv_skip = (TextView) crete_pin_dialog.findViewById(R.id.tv_skip);
        final EditText et_new_pin = (EditText) crete_pin_dialog.findViewById(R.id.et_new_pin);
        final EditText et_new_pin_confirm = (EditText) crete_pin_dialog.findViewById(R.id.et_new_pin_confirm);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both entries must be exactly four characters and equal, e.g. "1234" and "1234";
                // only then is the PIN sent in a profile update.
                if (et_new_pin.getText().toString().length() == 4 && et_new_pin_confirm.getText().toString().length() == 4) {
                    if (et_new_pin.getText().toString().equalsIgnoreCase(et_new_pin_confirm.getText().toString())) {
                        // Set before the request so that the reply starts playback instead of
                        // asking to confirm the new PIN.
                        isPinCreated = true;
                        getDataForUpdateProfile(et_new_pin.getText().toString());
                        crete_pin_dialog.cancel();
                    } else {
                        AppUtils.showToast(activity, "PIN not matched");
                    }
                } else {
                    AppUtils.showToast(activity, "Please enter 4 digit PIN.");
                }
            }
        });
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping closes the dialog without saving a PIN, and the item is not played.
                crete_pin_dialog.cancel();
            }
        });
        crete_pin_dialog.show();
    }


    private void confirmPinDialog(final MoviesModel vodModel) {
        final Dialog confirm_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        confirm_pin_dialog.setContentView(R.layout.dialog_age_confirm_pin);
        TextView tv_done = (TextView) confirm_pin_dialog.findViewById(R.id.tv_done);
        TextView tv_cancel = (TextView) confirm_pin_dialog.findViewById(R.id.tv_cancel);
        final EditText et_confirm_pin = (EditText) confirm_pin_dialog.findViewById(R.id.et_confirm_pin);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_confirm_pin.getText().toString().length() == 4) {
                    // Compared with the pin field, which holds the value from the stored profile
                    // or from the latest update reply.
                    if (pin.equalsIgnoreCase(et_confirm_pin.getText().toString())) {
                        ((MainActivity) activity).getVideoUrlFromChargeCode();
                        confirm_pin_dialog.cancel();
                    } else {
                        AppUtils.showToast(activity, "Enter PIN does not matched");
                    }
                } else {
                    AppUtils.showToast(activity, "Please enter 4 digit PIN.");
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
     * Uses a local map that hides the params field, so list filters are neither sent nor
     * overwritten; null values are left out, and onDateSet passes null, so that update carries no
     * PIN.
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
        header.put("appinventiv", "sampleapp");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        // Request code 4 sends the reply to the profile branch of onResponse.
        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, header, this, "ProfileActivity", 4);
    }


    /**
     * Requests the first page, on first load and on refresh; page_no is always "1" here, whatever
     * currentPage holds.
     */
    public void getDataForSelectedCategory() {
        if (!isPullToRefresh) {
            bar.setVisibility(View.VISIBLE);
        }
        isPullToRefresh = false;
        params.put("type", "spotlight");
        // The filters are read from preferences under the module prefix, e.g. "exclusivegenre" for
        // module "exclusive".
        String language_ids = AppSharedPrefrence.getString(activity, module + "language");
        String genre_ids = AppSharedPrefrence.getString(activity, module + "genre");

        params.put("genre", genre_ids);
        params.put("language", language_ids);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("limit", "10");
        params.put("page_no", "1");

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "sampleapp");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path,
                params, header, this, "playlist", 1);
    }

    /**
     * Same request as above for a given page, but it leaves the progress bar alone, so appended
     * pages load without the spinner.
     */
    public void getDataForSelectedCategory(int currentPage) {
        params.put("type", "spotlight");
        String language_ids = AppSharedPrefrence.getString(activity, module + "language");
        String genre_ids = AppSharedPrefrence.getString(activity, module + "genre");

        params.put("genre", genre_ids);
        params.put("language", language_ids);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("limit", "10");
        params.put("page_no", "" + currentPage);

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "sampleapp");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, header, this, "playlist", 1);
    }

    /**
     * Adds search_text to the shared map and sends no limit or page_no keys.
     */
    public void getDataForSearchData() {
        bar.setVisibility(View.VISIBLE);
        params.put("search_text", search_name);
        params.put("type", "spotlight");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "sampleapp");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, header, this, "playlist", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Replies that arrive after the fragment is detached or the activity is finishing are
        // dropped before any view is touched.
        if (!isAdded() || activity.isFinishing()) {
            return;
        }
        if (requestCode == 1) {
            objectMapper = new ObjectMapper();
            try {
                lin_empty_state.setVisibility(View.GONE);
                bar.setVisibility(View.GONE);
                MoviesContentModel tempMoviesContentModel = objectMapper.readValue(response, MoviesContentModel.class);
                if (tempMoviesContentModel.getError_code() == 200) {
                    // The page count is worked out only while the list is empty, e.g. count 25
                    // with limit 10 gives 25 / 10 = 2, plus 1 for the remainder of 5, so 3 pages;
                    // a count of 10 or less gives 1.
                    if (moviesContentModel.getResult().size() == 0) {
                        if (tempMoviesContentModel.count <= limit) {
                            totalPageCount = 1;
                        } else {
                            totalPageCount = tempMoviesContentModel.count / limit;
                            if ((tempMoviesContentModel.count % limit) > 0) {
                                totalPageCount++;
                            }
                        }
                    }
                    // Results are appended, not replaced, so scrolled pages add up; onRefresh
                    // clears the list first.
                    moviesContentModel.addDataToList(tempMoviesContentModel.getResult());
                    mAdapter.notifyDataSetChanged();

                    // Shows the empty state when even the merged list has no items.
                    if (moviesContentModel.getResult().size() == 0) {

                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText("No records found.");
                    }
                } else {

                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText("No records found.");
                }
            } catch (IOException e) {
                e.printStackTrace();

                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText("No records found.");
            }
        } else if (requestCode == 4) {
            if (response != null) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("error_code").equals("200")) {
                        // Only a successful reply is saved, so the next onCreateView reads the
                        // updated profile.
                        AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                        name = jsonObject.getJSONObject("result").getString("first_name");
                        mobile = jsonObject.getJSONObject("result").getString("mobile");
                        dob = jsonObject.getJSONObject("result").getString("dob");
                        // With a pin key and an adult age, a blank PIN leads to creating one, a
                        // PIN just created plays the item, and any other PIN must be confirmed for
                        // showModel; without a pin key, an adult age leads to creating one; an
                        // empty dob or an age under 18 opens nothing.
                        if (jsonObject.getJSONObject("result").has("pin")) {
                            pin = jsonObject.getJSONObject("result").getString("pin");

                            // dob holds year, month and day separated by spaces, both from the
                            // profile and from onDateSet. A year is taken off while this year's
                            // birthday is still to come.
                            if (!dob.equalsIgnoreCase("")) {
                                if (AppUtils.getAge(dob) >= 18) {
                                    if (pin == null || pin.trim().equalsIgnoreCase("")) {
                                        //create new pin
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
                            //create new pin
                            createNewPinDialog();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs after either request code, on every path that passes the early return.
        bar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads only in list mode; in search mode the indicator is simply
        // stopped.
        if (search_name==null) {
            if (moviesContentModel != null) {
                // Clearing the list makes the next response work out totalPageCount again.
                moviesContentModel.getResult().clear();
            }
            swipeRefreshLayout.setRefreshing(true);
            isPullToRefresh = true;
            currentPage = 1;
            getDataForSelectedCategory();
        }
        else {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onError(String error, int requestCode) {
        // Same guard as onResponse, so late errors do not touch detached views.
        if (activity.isFinishing() || !isAdded()) {
            return;
        }
        if (requestCode == 1) {
            // Items already loaded stay visible; the empty state appears only when nothing has
            // been loaded.
            if (moviesContentModel == null || moviesContentModel.getResult().size() == 0) {
                lin_empty_state.setVisibility(View.VISIBLE);
            }
            empty_state_text.setText("No records found.");
        }
        bar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onDateSet(AgeConfirmationDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {


        // monthOfYear counts from zero, hence the +1: the server's "yyyy M d" form.
        dob = year + " " + (monthOfYear + 1) + " " + dayOfMonth;
        // Under 18 the failure dialog opens, but the update below is still sent, so the dob is
        // saved; its reply then opens no PIN dialog, because the age check fails there too.
        if (AppUtils.getAge(dob) < 18) {
            ageValidationfailedDialog();
        }
        // Sends the new dob together with the stored name and email; onResponse then decides
        // whether a PIN must be created or confirmed.
        getDataForUpdateProfile(null);

    }
}
