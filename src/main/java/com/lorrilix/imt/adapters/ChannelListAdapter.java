/*
 * Shows channels grouped into sections, where each outer row is a header plus an inner two-column
 * grid of that section's channels. Section i takes its title from the header list and its channels
 * from the i-th value in the map's iteration order. The map must therefore yield its values in the
 * same order as the headers. Each outer row's height is computed from the inner item count so
 * every grid row gets room.
 */
package com.lorrilix.imt.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.models.ChannelModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ViewHolder> implements SectionIndexer {

    private List<String> SECTION_HEADER;
    private Activity activity;
    private Map<String, ArrayList<ChannelModel>> map;

    public ChannelListAdapter(Activity activity, List<String> HEADER,Map<String,
            ArrayList<ChannelModel>> map){
        this.SECTION_HEADER = HEADER;
        this.activity = activity;
        this.map = map;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.extra_nested_recycler_view, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ArrayList<ChannelModel> lists = (ArrayList<ChannelModel>) map.values().toArray()[position];

        holder.header.setText(SECTION_HEADER.get(position));

        holder.recyclerView.setHasFixedSize(true);

        // A new two-column grid manager and inner adapter are built on every bind, replacing the
        // vertical manager set in the ViewHolder constructor.
        holder.recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));

        RecyclerView.Adapter<ChannelListInnerGridAdapter.ViewHolder> adapter = new ChannelListInnerGridAdapter(lists,activity);

        holder.recyclerView.setAdapter(adapter);

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.linearLayout.getLayoutParams();
        // The height is changed on the existing params and then requestLayout makes the next
        // layout pass use it.
        params.height = getRowHeight(adapter);
        holder.linearLayout.requestLayout();
    }

    @Override
    public int getItemCount() {
        return SECTION_HEADER.size();
    }

    @Override
    public Object[] getSections() {

        String[] header = new String[SECTION_HEADER.size()];

        for (int i=0; i < SECTION_HEADER.size(); i++)
            header[i] = SECTION_HEADER.get(i);
        return header;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions past the last header are clamped to the last section; with three headers,
        // position 5 gives section 2.
        return position >= SECTION_HEADER.size() ? SECTION_HEADER.size()- 1 : position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout linearLayout;
        private RecyclerView recyclerView;
        private TextView header;
        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.exclusive_cardview);
            recyclerView = itemView.findViewById(R.id.extra_inner_recycler_view);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true);
            recyclerView.setLayoutManager(mLayoutManager);
            header = itemView.findViewById(R.id.tv_header);
        }
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent px equivalent to dp depending on device density
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // DENSITY_DEFAULT is 160 dpi, so 25 dp at 480 dpi gives 25 × 3 = 75 px.
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    // Height for a two-column grid: rows needed for all items plus extra space for the header.
    private int getRowHeight(RecyclerView.Adapter adapter){

        // Rows for two columns, rounded up: 5 items give 2 + 1 = 3 rows, and 4 items give 2 + 0 =
        // 2.
        int numberOfRow = (adapter.getItemCount()/2)+(adapter.getItemCount()%2);

        // Turns the rowHeight dimension from pixels back to dp, truncated to an int; on a
        // density-2 screen a 200 px dimension gives 100 dp.
        final int rowDp = (int) (this.activity.getResources().getDimension(R.dimen.rowHeight) / this.activity.getResources().getDisplayMetrics().density);

        // Continuing at 320 dpi, 3 rows × 100 dp = 300 dp gives 600 px, plus 25 dp (50 px) for the
        // header, for 650 px in total.
        int totalHeight = (int)convertDpToPixel((numberOfRow * rowDp),this.activity)+(int)convertDpToPixel(25,this.activity);

        return totalHeight;
    }
}
