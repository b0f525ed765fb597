/*
 * Pages through movies from the URL endpoint, either for a menu tab (header_tab_filter and from)
 * or for a category set up by openCategory, asking for limit items per request. Each page is
 * appended to one MoviesContentModel that backs a MobisodesOptionsItemsAdapter. Scrolling to the
 * end while idle loads the next page until totalPageCount is reached, and pull-to-refresh clears
 * the list and restarts at page 1. A tap hands the movie to MainActivity. Adult titles first pass
 * checkAge, which may ask for a birth date or a new PIN; those are saved with updateProfile.
 * Request code 1 marks list pages; codes 2 and 3 mark profile updates, whose responses run
 * checkAge again.
 */
package com.lorrilix.imt.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.adapters.MobisodesOptionsItemsAdapter;
import com.lorrilix.imt.datepickers.AgeConfirmationDialog;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.CategoriesContentModel;
import com.lorrilix.imt.models.MoviesContentModel;
import com.lorrilix.imt.models.MoviesModel;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.lorrilix.imt.utils.AppUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Paged movies of a menu tab (arguments header_tab_filter, type, from) or of a category (arguments category, content_type). */
public class MoviesFragment extends NoSubcategoryListFragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener, AgeConfirmationDialog.OnDateSetListener {
    private static final String EMPTY = "why dont you try looking for movies in other tabs?";
    private Activity activity;
    /**
     * Prefix of the genre and language preference keys; it stays "movie" unless from is exclusive
     * or original.
     */
    private String module = "movie";
    /**
     * The adapter is built around this instance; the code only appends to it or clears it, and
     * never replaces it.
     */
    private MoviesContentModel moviesContentModel;
    private MobisodesOptionsItemsAdapter mAdapter;
    /**
     * Sent as the page size and also used to turn the server's count into totalPageCount.
     */
    private int limit = 10;
    private int currentPage = 1;
    /**
     * Starts at 1, so scrolling loads nothing more until the first response sets the real count.
     */
    private int totalPageCount = 1;
    /**
     * A field, so keys persist between pages; getData overwrites the ones that change on each
     * call.
     */
    private HashMap<String, String> params = new HashMap<>();

    /**
     * Builds a fragment in category mode and loads it; the host fragment must sit in MainActivity.
     */
    public static void openCategory(Fragment host, CategoriesContentModel category, String contentType) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category._id);
        bundle.putString("content_type", contentType);
        MoviesFragment fragment = new MoviesFragment();
        fragment.setArguments(bundle);
        ((MainActivity) host.getActivity()).loadFragment(fragment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        swipeRefreshLayout.setOnRefreshListener(this);
        moviesContentModel = new MoviesContentModel();
        currentPage = 1;
        mAdapter = new MobisodesOptionsItemsAdapter(activity, moviesContentModel, this, "movie");
        mlistView.setAdapter(mAdapter);
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        // In category mode, type comes from content_type, no header_tab_filter is sent and module
        // stays "movie".
        if (arguments.getString("category") != null) {
            params.put("category", arguments.getString("category"));
            params.put("type", arguments.getString("content_type"));
        } else {
            params.put("type", "movie");
            params.put("header_tab_filter", arguments.getString("header_tab_filter", ""));
            String from = arguments.getString("from", "");
            // from is matched ignoring case but stored lowercased, so "Exclusive" reads the
            // "exclusivegenre" and "exclusivelanguage" keys.
            if (from.equalsIgnoreCase("exclusive") || from.equalsIgnoreCase("original")) {
                module = from.toLowerCase();
            }
        }
        showProgress();
        getData(1);
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(moviesContentModel.getResult().get(position), view);
            }
        });
        mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads when scrolling stops with the last visible index at or past count − 2 and
                // pages remain. For example, with 10 rows and index 8 visible, 8 ≥ 8 and page 2 is
                // requested.
                if (scrollState == SCROLL_STATE_IDLE && mlistView.getLastVisiblePosition() >= mlistView.getCount() - 2
                        && currentPage < totalPageCount) {
                    getData(++currentPage);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void getData(int page) {
        // Genre and language are read again for every page, so a changed filter applies from the
        // next request.
        params.put("genre", AppSharedPrefrence.getString(activity, module + "genre"));
        params.put("language", AppSharedPrefrence.getString(activity, module + "language"));
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("limit", limit + "");
        params.put("page_no", page + "");
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path,
                params, header, this, "Movies", 1);
    }

    /** Plays the movie; adult movies need an adult birth date and the user's PIN first. */
    private void play(MoviesModel model, View row) {
        final MainActivity mainActivity = (MainActivity) activity;
        mainActivity.charge_code = model.code;
        mainActivity.packs = model.getPacks();
        mainActivity.asset_id = model._id;
        mainActivity.isResume = false;
        mainActivity.iv_clicked_image = (ImageView) row.findViewById(R.id.thumbnail);
        // Written this way round, a null is_adult counts as not adult and plays at once.
        if (!"yes".equalsIgnoreCase(model.is_adult)) {
            mainActivity.getVideoUrlFromChargeCode();
            return;
        }
        // false because no PIN was just created, so an existing PIN must be confirmed or a new one
        // made.
        checkAge(false);
    }

    /** Asks for the birth date if unknown; an adult then creates or confirms the PIN (pinCreated: plays at once). */
    private void checkAge(boolean pinCreated) {
        final MainActivity mainActivity = (MainActivity) activity;
        String dob = "", pin = "";
        try {
            // A missing or unreadable profile leaves dob and pin empty, which leads to the
            // birth-date prompt.
            JSONObject result = new JSONObject(AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO)).getJSONObject("result");
            dob = result.optString("dob").trim();
            pin = result.optString("pin").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A dob shorter than four characters counts as unknown; the picked date arrives in
        // onDateSet.
        if (dob.length() < 4) {
            Calendar now = Calendar.getInstance();
            AgeConfirmationDialog dpd = AgeConfirmationDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            dpd.show(activity.getFragmentManager(), "Datepickerdialog");
            // The picker cannot go past today.
            dpd.setMaxDate(now);
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        // Under 18, the dialog only informs the user and nothing plays.
        if (AppUtils.getAge(dob) < 18) {
            dialog.setContentView(R.layout.dialog_age_validation_failed);
            dialog.findViewById(R.id.tv_age_failed_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        } else if (pinCreated) {
            mainActivity.getVideoUrlFromChargeCode();
            return;
        } else if (pin.length() != 4) {
            dialog.setContentView(R.layout.dialog_age_create_pin);
            final EditText et_new_pin = (EditText) dialog.findViewById(R.id.et_new_pin);
            final EditText et_new_pin_confirm = (EditText) dialog.findViewById(R.id.et_new_pin_confirm);
            dialog.findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newPin = et_new_pin.getText().toString();
                    // Both fields must hold four characters and match; then the PIN is saved
                    // through updateProfile with request code 3.
                    if (newPin.length() != 4 || et_new_pin_confirm.getText().length() != 4) {
                        AppUtils.showToast(activity, getString(R.string.enter_four_digit));
                    } else if (!newPin.equals(et_new_pin_confirm.getText().toString())) {
                        AppUtils.showToast(activity, getString(R.string.pin_not_match));
                    } else {
                        dialog.cancel();
                        updateProfile("pin", newPin);
                    }
                }
            });
            // Skip closes the dialog without playing.
            dialog.findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        } else {
            final String userPin = pin;
            dialog.setContentView(R.layout.dialog_age_confirm_pin);
            final EditText et_confirm_pin = (EditText) dialog.findViewById(R.id.et_confirm_pin);
            dialog.findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userPin.equals(et_confirm_pin.getText().toString())) {
                        dialog.cancel();
                        mainActivity.getVideoUrlFromChargeCode();
                    } else {
                        AppUtils.showToast(activity, getString(R.string.enter_pin_does_not_match));
                    }
                }
            });
            dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
        dialog.show();
    }

    @Override
    public void onDateSet(AgeConfirmationDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        // monthOfYear is zero-based, hence + 1, and the parts are joined by spaces. For example,
        // 1990, 0, 5 becomes "1990 1 5".
        updateProfile("dob", year + " " + (monthOfYear + 1) + " " + dayOfMonth);
    }

    private void updateProfile(String key, String value) {
        HashMap<String, String> profileParams = new HashMap<>();
        profileParams.put(key, value);
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path,
                profileParams, header, this, "ProfileActivity", key.equals("pin") ? 3 : 2);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (!isAdded() || activity.isFinishing()) {
            return;
        }
        // A successful profile update replaces the stored profile before checkAge runs. After a
        // birth date, checkAge reads the new dob and goes on to the age and PIN steps.
        if (requestCode != 1) {
            try {
                if (new JSONObject(response).optInt("error_code") == 200) {
                    AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                    checkAge(requestCode == 3);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // Profile responses return above, so the refresh spinner and list are only touched for
        // list pages.
        swipeRefreshLayout.setRefreshing(false);
        try {
            MoviesContentModel page = new ObjectMapper().readValue(response, MoviesContentModel.class);
            if (page.getError_code() == 200) {
                // Set only from the first page, as count / limit rounded up. For example, count 25
                // with limit 10 gives (25 + 9) / 10 = 3.
                if (moviesContentModel.getResult().size() == 0) {
                    totalPageCount = (page.count + limit - 1) / limit;
                }
                moviesContentModel.addDataToList(page.getResult());
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // EMPTY shows only when no movie has been loaded at all.
        hideProgress(moviesContentModel.getResult().size() == 0, EMPTY);
    }

    @Override
    public void onError(String error, int requestCode) {
        if (isAdded() && !activity.isFinishing()) {
            swipeRefreshLayout.setRefreshing(false);
            // Keeps rows already loaded; the empty text shows only when there are none.
            hideProgress(moviesContentModel.getResult().size() == 0, EMPTY);
        }
    }

    @Override
    public void onRefresh() {
        // Cleared in place, so the adapter's model stays the same; totalPageCount is recomputed
        // because the first page arrives into an empty list.
        moviesContentModel.getResult().clear();
        mAdapter.notifyDataSetChanged();
        currentPage = 1;
        getData(1);
    }
}
