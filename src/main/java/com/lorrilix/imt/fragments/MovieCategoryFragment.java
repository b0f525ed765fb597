/*
 * Shows movie categories in a grid: the view is inflated, the refresh listener is wired and the
 * category request is sent from onCreateView. onResponse parses the reply with Jackson into
 * CategoriesModel and builds a new grid adapter each time, showing the empty state when there are
 * no results or parsing fails. Pull-to-refresh clears the old results and asks again.
 */
package com.lorrilix.imt.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.adapters.MovieCategoryGridViewAdapter;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.CategoriesModel;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MovieCategoryFragment extends Fragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener {
    LinearLayout lin_empty_state;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView empty_state_text;
    private View view;
    private CategoriesModel categoriesModel;
    private MovieCategoryGridViewAdapter gridViewAdapter;
    private Activity activity;
    private GridView mGridView;
    private ObjectMapper objectMapper;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_gridview, container, false);
        activity=getActivity();

        empty_state_text = (TextView) view.findViewById(R.id.empty_text);
        lin_empty_state = (LinearLayout) view.findViewById(R.id.empty_state);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The request starts before the view is returned, so onResponse must work on view, which
        // is already assigned here.
        getCategories();
        return view;
    }
    public void getCategories() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "movie");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        Map<String, String> header = new HashMap<String, String>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.CATEGORY.path,
                params, header, this, "playlist", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // A reply that arrives after the fragment is detached or while the activity is finishing
        // is not parsed, but the spinner is still stopped below.
        if (isAdded() && !activity.isFinishing()) {
            objectMapper = new ObjectMapper();


            try {

                lin_empty_state.setVisibility(View.GONE);
                categoriesModel = objectMapper.readValue(response, CategoriesModel.class);
                // Each reply replaces the adapter with a new one over the freshly parsed model, so
                // a refresh shows the new categories without appending to the old ones.
                gridViewAdapter = new MovieCategoryGridViewAdapter(getActivity(), categoriesModel, this);
                mGridView = ((GridView) view.findViewById(R.id.gridview));
                mGridView.setAdapter(gridViewAdapter);
                if (categoriesModel.getResult().size() == 0) {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText("why dont you try looking for movies in other tabs?");
                }
            } catch (IOException e) {
                e.printStackTrace();
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText("why dont you try looking for movies in other tabs?");
            }
        }

        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onError(String error, int requestCode) {
        // Any failure stops the spinner and shows the empty state; unlike onResponse, this handler
        // does not check isAdded first.
        swipeRefreshLayout.setRefreshing(false);
        lin_empty_state.setVisibility(View.VISIBLE);
        empty_state_text.setText("why dont you try looking for movies in other tabs?");

    }


    @Override
    public void onRefresh() {
        // Clearing the current model empties the grid still bound to it until the new reply
        // installs a fresh adapter.
        if (categoriesModel != null) {
            categoriesModel.getResult().clear();
        }
        swipeRefreshLayout.setRefreshing(true);
        getCategories();
    }
}
