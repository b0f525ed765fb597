/*
 * Sends the same CHANNELS request as ChannelCategoryFragment and groups the result with its static
 * groupByCategory. The groups are shown through a BrowseChannelAdapter in the list inherited from
 * NoSubcategoryListFragment. Pull-to-refresh repeats the request, and each response builds a new
 * adapter from scratch. Tapping a cell hands that channel to a new TvShowsFragment loaded through
 * MainActivity.
 */
package com.lorrilix.imt.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.adapters.BrowseChannelAdapter;
import com.lorrilix.imt.adapters.SectionAdapter;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.ChannelModel;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * "Browse Channel" tab: channel logos grouped by category; a tap lists that channel's TV shows.
 */
public class ChannelFragment extends NoSubcategoryListFragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener, SectionAdapter.OnCellClickListener {

    private Activity activity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The refresh listener is registered before the first load, so a pull during loading
        // simply sends another request.
        swipeRefreshLayout.setOnRefreshListener(this);
        showProgress();
        hitWebservice();
    }

    private void hitWebservice() {
        // Unlike ChannelCategoryFragment, the parameters are built fresh on each call.
        HashMap<String, String> params = new HashMap<>();
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        Map<String, String> header = new HashMap<String, String>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.CHANNELS.path, params, header, this, "BrowseChannel", 1);
    }

    @Override
    public void onRefresh() {
        hitWebservice();
    }

    @Override
    public void onResponse(String response, int requestCode) throws IOException {
        if (!isAdded()) {
            return;
        }
        // Stops the refresh spinner for both the first load and later pulls.
        swipeRefreshLayout.setRefreshing(false);
        ObjectMapper mapper = new ObjectMapper();
        // The map starts empty for each response, so a failed or non-200 response replaces any
        // earlier list with an empty adapter and the nothing message.
        LinkedHashMap<String, ArrayList<ChannelModel>> map = new LinkedHashMap<>();
        try {
            JsonNode root = mapper.readTree(response);
            if (root.path("error_code").asInt() == 200) {
                ChannelCategoryFragment.groupByCategory(root.path("result"), mapper, map);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        BrowseChannelAdapter adapter = new BrowseChannelAdapter(new ArrayList<>(map.keySet()), map, activity, getLayoutInflater(),
                R.layout.row_browse_channel, R.id.tv_header, R.id.lin_cells, 3, null);
        adapter.setOnCellClickListener(this);
        mlistView.setAdapter(adapter);
        // hideProgress gets true only when no category was grouped, which shows the nothing text.
        hideProgress(map.isEmpty(), getString(R.string.nothing));
    }

    @Override
    public void onError(String error, int requestCode) {
        if (isAdded()) {
            swipeRefreshLayout.setRefreshing(false);
            // Passes true whatever the list already shows, so an error after a successful load
            // still shows the nothing text.
            hideProgress(true, getString(R.string.nothing));
        }
    }

    @Override
    public void onCellClick(Object item) {
        TvShowsFragment fragment = new TvShowsFragment();
        Bundle bundle = new Bundle();
        // The cast relies on the adapter reporting the ChannelModel objects it was built from.
        bundle.putSerializable("channel", (ChannelModel) item);
        fragment.setArguments(bundle);
        ((MainActivity) activity).loadFragment(fragment);
    }
}
