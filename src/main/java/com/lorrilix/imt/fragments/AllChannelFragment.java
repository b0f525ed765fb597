/*
 * Adds the stored TV Guide language and genre filters to the parent's request. It then turns the
 * result into one header per channel, each holding that channel's now and next shows.
 */
package com.lorrilix.imt.fragments;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.imt.adapters.AllChannelListAdapter;
import com.lorrilix.imt.models.ShowModel;
import com.lorrilix.imt.utils.AppSharedPrefrence;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * TV Guide ALL CHANNELS page: each channel with its now and next shows, under the stored filters.
 */
public class AllChannelFragment extends ChannelCategoryFragment {

    @Override
    public void hitWebservice(Activity activity) {
        // Added before the super call so the request built there carries both filters.
        params.put("language", AppSharedPrefrence.getString(activity, "tvguidelanguage"));
        params.put("genre", AppSharedPrefrence.getString(activity, "tvguidegenre"));
        super.hitWebservice(activity);
    }

    @Override
    protected RecyclerView.Adapter makeAdapter(JsonNode result, ObjectMapper mapper) throws IOException {
        List<String> headers = new ArrayList<>();
        HashMap<String, List<ShowModel>> map = new HashMap<>();
        // A channel is kept only if it has a non-blank name and at least one show. Only the first
        // node with a given name counts, and later nodes with the same name are dropped.
        for (JsonNode node : result) {
            String name = node.path("channel_name").asText("");
            ArrayList<ShowModel> shows = new ArrayList<>();
            for (String key : new String[]{"now", "next"}) {
                if (node.hasNonNull(key)) {
                    // Shows are added with now first, then next; a missing or null key is skipped.
                    shows.add(mapper.treeToValue(node.get(key), ShowModel.class));
                }
            }
            if (name.trim().length() > 0 && !shows.isEmpty() && !map.containsKey(name)) {
                headers.add(name);
                map.put(name, shows);
            }
        }
        return new AllChannelListAdapter(activity, headers, map);
    }
}
