/*
 * Fetches the channel list from the CHANNELS endpoint once the host activity exists, groups the
 * channels by their category field and shows the groups through a ChannelListAdapter in a vertical
 * RecyclerView. hitWebservice starts the request, and ApiCall answers through onResponse or
 * onError. Either one hides the progress bar and then shows the list or the empty text.
 * groupByCategory is static so that ChannelFragment can reuse the same grouping for its own
 * adapter.
 */
package com.lorrilix.imt.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.imt.R;
import com.lorrilix.imt.adapters.ChannelListAdapter;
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
 * TV Guide CATEGORY page: the channels grouped by category, each group a two-column grid.
 */
public class ChannelCategoryFragment extends BaseFragment implements ApiResponseListener {

    Activity activity;
    RecyclerView recyclerView;
    ProgressBar bar;
    TextView emptyText;
    /**
     * Kept as a field, so its entries persist between calls; each call to hitWebservice overwrites
     * the same two keys.
     */
    HashMap<String, String> params = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_channel_guide, container, false);
        recyclerView = (RecyclerView) mView.findViewById(R.id.rv_channels);
        bar = (ProgressBar) mView.findViewById(R.id.bar);
        emptyText = (TextView) mView.findViewById(R.id.emptyText);
        // The layout manager is set here, before any adapter arrives, because a RecyclerView lays
        // out nothing without one.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // onActivityCreated runs after onCreateView, so bar and emptyText are already bound when
        // hitWebservice changes their visibility.
        hitWebservice(activity);
    }

    public void hitWebservice(Activity activity) {
        bar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        Map<String, String> header = new HashMap<String, String>();
        header.put("appinventiv", "lorrilix");
        // The session id stored in preferences is sent as the authorization header.
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.CHANNELS.path, params, header, this, "TvGuide", 1);
    }

    /**
     * Builds the page's adapter from the CHANNELS result array.
     */
    protected RecyclerView.Adapter makeAdapter(JsonNode result, ObjectMapper mapper) throws IOException {
        // A LinkedHashMap keeps categories in the order they are first met, so the key list given
        // to the adapter follows the server's order.
        LinkedHashMap<String, ArrayList<ChannelModel>> map = new LinkedHashMap<>();
        groupByCategory(result, mapper, map);
        return new ChannelListAdapter(activity, new ArrayList<>(map.keySet()), map);
    }

    /** Adds the CHANNELS result's channels to map, keyed by category in the order first met. */
    static void groupByCategory(JsonNode result, ObjectMapper mapper, Map<String, ArrayList<ChannelModel>> map) throws IOException {
        for (JsonNode node : result) {
            // A channel with no category field falls under the empty-string key, so it lands in
            // one unnamed group and is not dropped. For example, categories News, Sports, News
            // give the keys [News, Sports], with two channels under News.
            String category = node.path("category").asText("");
            if (!map.containsKey(category)) {
                map.put(category, new ArrayList<ChannelModel>());
            }
            // If a node does not fit ChannelModel, treeToValue throws an IOException that
            // propagates out, and onResponse then discards the whole result.
            map.get(category).add(mapper.treeToValue(node, ChannelModel.class));
        }
    }

    @Override
    public void onResponse(String response, int requestCode) throws IOException {
        // Responses can arrive after the fragment is detached; returning early keeps its old views
        // from being touched.
        if (!isAdded()) {
            return;
        }
        RecyclerView.Adapter adapter = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = mapper.readTree(response);
            // Any error_code other than 200, or a parse failure caught below, leaves adapter null.
            if (root.path("error_code").asInt() == 200) {
                adapter = makeAdapter(root.path("result"), mapper);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Setting a null adapter clears whatever list was shown before.
        recyclerView.setAdapter(adapter);
        bar.setVisibility(View.GONE);
        // The empty text shows both on failure and on a successful response with no channels.
        emptyText.setVisibility(adapter == null || adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(String error, int requestCode) {
        if (isAdded()) {
            bar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }
}
