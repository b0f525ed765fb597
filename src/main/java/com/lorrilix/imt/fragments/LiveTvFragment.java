/*
 * Fetches channels from CHANNELS, filtered by the "header_tab_filter" argument and by the genre
 * and language stored under the lowercased "from" argument. It lists the channel names and, on a
 * tap, loads an EPGFragments for that channel's code through MainActivity. channels and the
 * adapter rows are kept in the same order. Pull-to-refresh reruns getChannels, and each response
 * clears and refills both.
 */
package com.lorrilix.imt.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.ChannelModel;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Live channels of a menu tab (arguments header_tab_filter, type, from); a tap opens the channel's EPG. */
public class LiveTvFragment extends NoSubcategoryListFragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener {
    private Activity activity;
    /**
     * Parallel to the adapter rows: row i shows channels.get(i).channel_name, and a tap at
     * position i reads channel i.
     */
    private List<ChannelModel> channels = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        swipeRefreshLayout.setOnRefreshListener(this);
        mAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mlistView.setAdapter(mAdapter);
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainActivity) activity).loadFragment(new EPGFragments(channels.get(position).channel_code));
            }
        });
        showProgress();
        getChannels();
    }

    private void getChannels() {
        // With no arguments, an empty header_tab_filter is sent and the preference keys are read
        // with no prefix, as "genre" and "language".
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        // Lowercasing forms the preference key. For example, from "Exclusive" reads
        // "exclusivegenre" and "exclusivelanguage", the same keys HomeFragment reads.
        String from = arguments.getString("from", "").toLowerCase();
        HashMap<String, String> params = new HashMap<>();
        params.put("header_tab_filter", arguments.getString("header_tab_filter", ""));
        params.put("genre", AppSharedPrefrence.getString(activity, from + "genre"));
        params.put("language", AppSharedPrefrence.getString(activity, from + "language"));
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.CHANNELS.path,
                params, header, this, "LiveTv", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (!isAdded() || activity.isFinishing()) {
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
        // Both are cleared before parsing, so a failed or non-200 response leaves an empty list.
        channels.clear();
        mAdapter.clear();
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode root = objectMapper.readTree(response);
            if (root.path("error_code").asInt() == 200) {
                // The whole array is converted before addAll. If any element fails, the exception
                // lands in the catch and nothing is added.
                channels.addAll(Arrays.asList(objectMapper.treeToValue(root.path("result"), ChannelModel[].class)));
                for (ChannelModel channel : channels) {
                    mAdapter.add(channel.channel_name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shows the hard-coded message only when no channel was loaded.
        hideProgress(channels.isEmpty(), "No records found.");
    }

    @Override
    public void onError(String error, int requestCode) {
        if (isAdded() && !activity.isFinishing()) {
            swipeRefreshLayout.setRefreshing(false);
            // On error, channels is not cleared, so a list loaded earlier stays and the message
            // shows only if nothing was loaded before.
            hideProgress(channels.isEmpty(), "No records found.");
        }
    }

    @Override
    public void onRefresh() {
        getChannels();
    }
}
