/*
 * Lists the VOD categories of one menu in a pull-to-refresh list and opens a tapped category's
 * movies through MoviesFragment.openCategory. onActivityCreated wires the adapter to the shared
 * categoriesModel and then fetches. The first load and each refresh both go through getCategories.
 * The reply lands in onResponse or onError, and each of them stops the spinner and hides the
 * progress view.
 */
package com.lorrilix.imt.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.lorrilix.imt.adapters.VodCategoryContentItemsAdapter;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.CategoriesModel;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

/** VOD categories of a menu; a tap opens the category's movies. */
@SuppressLint("ValidFragment")
public class VODFragment extends NoSubcategoryListFragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Host activity, cached in onActivityCreated; getCategories and both callbacks read it, so no
     * request may start before that point.
     */
    private Activity activity;
    private String menuName = "";
    /**
     * Single object shared with the adapter: replies refill its result list in place rather than
     * replacing the object, so the adapter built in onActivityCreated keeps showing current data.
     */
    private CategoriesModel categoriesModel = new CategoriesModel();
    private VodCategoryContentItemsAdapter mAdapter;

    public VODFragment() {
    }

    /**
     * The system rebuilds fragments through the no-argument constructor, so menuName set here
     * survives recreation only via onSaveInstanceState and onCreate.
     */
    public VODFragment(String menuName, String menuId) {
        this.menuName = menuName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            menuName = savedInstanceState.getString("menuName");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("menuName", menuName);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        swipeRefreshLayout.setOnRefreshListener(this);
        mAdapter = new VodCategoryContentItemsAdapter(activity, categoriesModel);
        mlistView.setAdapter(mAdapter);
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MoviesFragment.openCategory(VODFragment.this, categoriesModel.getResult().get(position), "vod");
            }
        });
        // Progress is shown before the first fetch; hideProgress in onResponse or onError ends it.
        showProgress();
        getCategories();
    }

    private void getCategories() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "vod");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        // The stored OTP_SESSION_ID preference is sent as the authorization header.
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.CATEGORY.path,
                params, header, this, "playlist", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Replies can arrive after the fragment is detached or the activity is closing; the view
        // work is skipped then.
        if (!isAdded() || activity.isFinishing()) {
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
        // The list is cleared before parsing, so an unparseable reply leaves it empty and shows
        // the empty message; for example, menuName "Kids" gives "Nothing in Kids yet."
        categoriesModel.getResult().clear();
        try {
            categoriesModel.getResult().addAll(new ObjectMapper().readValue(response, CategoriesModel.class).getResult());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAdapter.notifyDataSetChanged();
        hideProgress(categoriesModel.getResult().isEmpty(), "Nothing in " + menuName + " yet.");
    }

    @Override
    public void onError(String error, int requestCode) {
        // On failure the earlier list stays, and the empty message appears only if nothing was
        // loaded before.
        if (isAdded() && !activity.isFinishing()) {
            swipeRefreshLayout.setRefreshing(false);
            hideProgress(categoriesModel.getResult().isEmpty(), "Nothing in " + menuName + " yet.");
        }
    }

    @Override
    public void onRefresh() {
        getCategories();
    }
}
