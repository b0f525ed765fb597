/*
 * Binds each ChannelModel to a grid cell holding a network-loaded logo and the channel name, and
 * routes taps to the host activity. Cells are inflated from row_channel_grid_cell and keep their
 * views in ViewHolder. Logos go through the application's shared Volley ImageLoader, so cached
 * bitmaps are reused across grids.
 */
package com.lorrilix.imt.adapters;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.application.NexgTvApplication;
import com.lorrilix.imt.models.ChannelModel;

import java.util.ArrayList;

/**
 * Grid of one category's channels; a tap opens the channel's weekly schedule.
 */
public class ChannelListInnerGridAdapter extends RecyclerView.Adapter<ChannelListInnerGridAdapter.ViewHolder> {
    private ArrayList<ChannelModel> lists;
    private Activity activity;

    public ChannelListInnerGridAdapter(ArrayList<ChannelModel> lists, Activity activity) {
        this.lists = lists;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_channel_grid_cell, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // Final so the click listener below captures this row's channel rather than the position,
        // which can later point to another row.
        final ChannelModel channel = lists.get(i);
        holder.logo.setImageUrl(channel.channel_image, NexgTvApplication.getInstance().getImageLoader());
        holder.name.setText(channel.channel_name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing unless the host is an AppCompatActivity; in that case the host
                // is cast to MainActivity to open the schedule.
                if (activity instanceof AppCompatActivity) {
                    ((MainActivity) activity).showChannelWeeklySchedule(channel);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Holds the logo and name views found once at creation, so each bind skips repeated
     * findViewById lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private NetworkImageView logo;
        private TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            logo = (NetworkImageView) itemView.findViewById(R.id.iv_channel_logo);
            name = (TextView) itemView.findViewById(R.id.tv_channel_name);
        }
    }
}
