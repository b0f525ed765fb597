/*
 * Adapts channels grouped by header to SectionAdapter. It flattens item positions across the
 * sections in header order. getItem and getTypeFor both walk the header list, subtracting or
 * adding each section's size to place a position in a section. bindView loads each channel's logo
 * into a Volley NetworkImageView through the application's shared ImageLoader. It also tags the
 * view with its channel and registers this adapter as the click listener.
 */
package com.lorrilix.imt.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.lorrilix.imt.R;
import com.lorrilix.imt.application.NexgTvApplication;
import com.lorrilix.imt.models.ChannelModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BrowseChannelAdapter extends SectionAdapter implements View.OnClickListener {

    private Activity activity;
    String url;

    public BrowseChannelAdapter(List<String> HEADER, HashMap<String, ArrayList<ChannelModel>> ITEMS, Activity activity, LayoutInflater inflater, int rowLayoutID, int headerID, int itemHolderID, int columns, String url) {
        super(HEADER, ITEMS, inflater, rowLayoutID, headerID, itemHolderID, columns);
        this.activity = activity;
        // Assigns the section header list and channel map after the superclass constructor, using
        // the same objects passed to it.
        SECTION_HEADER = HEADER;
        SECTION_ITEMS = ITEMS;
        this.url = url;
    }

    /**
     * Walks the sections in header order, taking off each section's size until the position falls
     * inside one. For sizes 3 and 4, position 5 is index 2 of the second section. Past the end it
     * returns null.
     */
    @Override
    public Object getItem(int position) {
        // Only IndexOutOfBoundsException is caught; a header with no entry in the map gives a null
        // list, which throws a NullPointerException that passes through.
        try {
            Iterator<String> it = SECTION_HEADER.iterator();
            while (it.hasNext()) {
                ArrayList<ChannelModel> channelModels = SECTION_ITEMS.get(it.next());
                if (position < channelModels.size()) {
                    return channelModels.get(position);
                }
                position -= channelModels.size();
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected int getDataCount() {
        // Sums the sizes of every list in the map, including those under keys absent from the
        // header list.
        int total = 0;
        Iterator<Map.Entry<String, ArrayList<ChannelModel>>> it = SECTION_ITEMS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ArrayList<ChannelModel>> pair = it.next();
            total = total + pair.getValue().size();
        }
        return total;
    }

    @Override
    protected int getSectionsCount() {
        return SECTION_ITEMS.size();
    }

    @Override
    protected int getCountInSection(int section) {
        // The section index is looked up through the header list, so section 0 is the first
        // header's list.
        return SECTION_ITEMS.get(SECTION_HEADER.get(section)).size();
    }

    @Override
    protected int getTypeFor(int position) {
        // Returns the index of the section whose range holds the position. For sizes 3 and 4,
        // positions 0 to 2 give 0, positions 3 to 6 give 1, and 7 or more give -1.
        Iterator<String> it = SECTION_HEADER.iterator();
        int i = 0;
        int total = 0;
        int current;
        while (it.hasNext()) {
            current = SECTION_ITEMS.get(it.next()).size();
            if (position < total + current) {
                return i;
            }
            total = total + current;
            i++;
        }
        return -1;
    }

    @Override
    protected String getHeaderForSection(int section) {
        return SECTION_HEADER.get(section);
    }

    @Override
    protected void bindView(View convertView, int position) {
        try {
            // getItem returns null past the end, so such positions are left unbound and get no
            // listener.
            ChannelModel channelModel = (ChannelModel) getItem(position);
            if (channelModel != null) {
                NetworkImageView imageView = convertView.findViewById(R.id.iv_channel_logo);
                // NetworkImageView loads the URL through the shared ImageLoader, and giving it a
                // new URL replaces the recycled view's earlier image.
                imageView.setImageUrl(channelModel.channel_image, NexgTvApplication.getInstance().getImageLoader());
                imageView.setTag(channelModel);
                convertView.setOnClickListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        final NetworkImageView logo = view.findViewById(R.id.iv_channel_logo);
        ChannelModel channel = (ChannelModel) logo.getTag();
    }
}
