/*
 * Shows one row per channel header, sorted case-insensitively, each drawn from that header's list
 * of shows in the map. Every row shows the header, a FREE or PREMIUM label and a logo taken from
 * the first show. It also holds a nested two-column grid of all the shows, driven by
 * AllChannelListInnerGridAdapter. The row's height is computed by getRowHeight from the show count
 * and dimension resources, so the whole grid fits. Tapping "view all" builds a ChannelModel from
 * the first show and passes it to MainActivity.showChannelWeeklySchedule. As a SectionIndexer, it
 * uses the first letter of each header as a section.
 */
package com.lorrilix.imt.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.models.ChannelModel;
import com.lorrilix.imt.models.ShowModel;
import com.lorrilix.imt.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AllChannelListAdapter extends RecyclerView.Adapter<AllChannelListAdapter.ViewHolder> implements SectionIndexer {

    /**
     * Header list in sorted order. Row position i shows SECTION_HEADER.get(i), and getSections
     * uses the same order.
     */
    private List<String> SECTION_HEADER;
    private Activity activity;
    /**
     * Maps each header to its shows; the first show of each list supplies the row's label, logo
     * and channel fields.
     */
    private HashMap<String, List<ShowModel>> map;

    public AllChannelListAdapter(Activity activity, List<String> HEADER, HashMap<String, List<ShowModel>> map) {
        // Collections.sort reorders the caller's list in place, so the caller also sees the sorted
        // order. Sorting must happen before any bind, because positions index straight into this
        // list.
        Collections.sort(HEADER, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });
        SECTION_HEADER = HEADER;
        this.activity = activity;
        this.map = map;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.extra_nested_recycler_view, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i) {
        try {
            // The cast expects an ArrayList. A missing key gives null and an empty list fails at
            // get(0); either case throws, is caught below, and leaves the row partly bound.
            final ArrayList<ShowModel> lists = (ArrayList<ShowModel>) map.get(SECTION_HEADER.get(i));
            holder.header.setText(SECTION_HEADER.get(i));
            // The label depends only on the first show's availability, compared ignoring case, so
            // "Free" and "FREE" both count as free.
            if (lists.get(0).content_availability.equalsIgnoreCase("free")) {
                holder.type.setTextColor(activity.getResources().getColor(R.color.tab_live_tv));
                holder.type.setText("FREE");
            } else {
                holder.type.setTextColor(activity.getResources().getColor(R.color.red));
                holder.type.setText("PREMIUM");
            }

            //cloud image
            holder.channelLogoIv.setVisibility(View.VISIBLE);
            // Asks for a 45 x 60 dp logo converted to pixels, e.g. 135 x 180 px on a density-3
            // screen.
            String image_url = AppUtils.makeCloudinaryImageUrl(
                    AppUtils.dpToPx(activity, 45),
                    AppUtils.dpToPx(activity, 60),
                    lists.get(0).image_public_id
            );

            Picasso.with(activity).load(image_url).fit().into(holder.channelLogoIv);

            // Replaces the reverse LinearLayoutManager set in the ViewHolder constructor. Each
            // bind creates a fresh two-column grid and a new inner adapter for this row's list.
            holder.recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
            AllChannelListInnerGridAdapter channelListInnerGridAdapter = new AllChannelListInnerGridAdapter(lists, activity);
            holder.recyclerView.setAdapter(channelListInnerGridAdapter);
            // The cast works only when linearLayout is the item's root inside this RecyclerView;
            // any other parent throws, and the catch below swallows it.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.linearLayout.getLayoutParams();
            // Setting the height before requestLayout makes the new size apply on the next layout
            // pass.
            params.height = getRowHeight(channelListInnerGridAdapter);
            holder.linearLayout.requestLayout();

            // The listener captures this bind's list and is replaced on every bind, so a recycled
            // holder opens the channel it currently shows.
            holder.viewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check is on AppCompatActivity, but the cast that follows is to
                    // MainActivity.
                    if (activity instanceof AppCompatActivity) {
                        MainActivity mainActivity = (MainActivity) activity;
                        ChannelModel channelModelFromShow = new ChannelModel();
                        channelModelFromShow.code = lists.get(0).code;
                        channelModelFromShow.channel_code = lists.get(0).channel_code;
                        channelModelFromShow.channel_name = lists.get(0).channel_name;
                        channelModelFromShow.epg_id = lists.get(0).epg_id;
                        channelModelFromShow.livetv_content_availability = lists.get(0).content_availability;
                        channelModelFromShow.livetv_type = lists.get(0).content_type;
                        mainActivity.showChannelWeeklySchedule(channelModelFromShow);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return SECTION_HEADER.size();
    }

    @Override
    public Object[] getSections() {
        // Each section is the first character of the trimmed header. A header that is empty after
        // trimming makes substring throw, and nothing here catches it.
        String[] sections = new String[SECTION_HEADER.size()];
        for (int i = 0; i < SECTION_HEADER.size(); i++) {
            sections[i] = SECTION_HEADER.get(i).trim().substring(0, 1);
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // There is one row per header, so a position maps to the section of the same index,
        // clamped to the last one. With 5 headers, position 7 gives section 4.
        return position >= SECTION_HEADER.size() ? (SECTION_HEADER.size() - 1) : position;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView header;
        private RecyclerView recyclerView;
        private LinearLayout linearLayout;
        private ImageView channelLogoIv;
        private TextView viewAll;
        private TextView type;

        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.exclusive_cardview);
            recyclerView = itemView.findViewById(R.id.extra_inner_recycler_view);
            // This vertical, reverse-layout manager is overwritten by the grid manager at every
            // bind.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true);
            recyclerView.setLayoutManager(mLayoutManager);
            header = itemView.findViewById(R.id.tv_header);
            channelLogoIv = itemView.findViewById(R.id.iv_channel_logo);
            viewAll = itemView.findViewById(R.id.tv_view_all);
            type = itemView.findViewById(R.id.tv_type);

            //make the channel image and the view-all link visible
            channelLogoIv.setVisibility(View.VISIBLE);
            viewAll.setVisibility(View.VISIBLE);
            linearLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Scales dp by densityDpi / 160 (DENSITY_DEFAULT). For example, 45 dp at 480 dpi gives 45 * 3
     * = 135 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Each dimension is read in px, divided by density, truncated to whole dp, then turned back
     * into px; 101 px at density 2 becomes 50 dp and then 100 px. The grid rows come to ceil(count
     * / 2), so 5 shows give 5/2 + 5%2 = 3 rows of logo height. To these it adds one title text
     * height, four margins and channelTextH, which is computed from h_channel_logo as well. With a
     * 100 dp logo at density 2 and 5 shows, the rows alone give 600 px.
     */
    private int getRowHeight(RecyclerView.Adapter adapter) {
        int h_channel_logo = (int) (activity.getResources().getDimension(R.dimen.h_channel_logo) / activity.getResources().getDisplayMetrics().density);
        int height = (int) ((adapter.getItemCount() / 2 + (adapter.getItemCount() % 2)) * convertDpToPixel(h_channel_logo, activity));
        int ts_actionbar_title = (int) (activity.getResources().getDimension(R.dimen.ts_actionbar_title) / activity.getResources().getDisplayMetrics().density);
        int textH = (int) convertDpToPixel(ts_actionbar_title, activity);
        int m_channel = (int) (activity.getResources().getDimension(R.dimen.m_channel) / activity.getResources().getDisplayMetrics().density);
        int marginH = (int) convertDpToPixel(m_channel, activity);
        int channel_text = (int) (activity.getResources().getDimension(R.dimen.h_channel_logo) / activity.getResources().getDisplayMetrics().density);
        int channelTextH = (int) convertDpToPixel(channel_text, activity);
        return height + textH + (marginH * 4) + channelTextH;
    }
}
