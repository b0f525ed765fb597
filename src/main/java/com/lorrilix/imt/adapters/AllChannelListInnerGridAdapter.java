/*
 * Binds one channel's shows into the cells of the nested grid. Each cell shows the show's EPG
 * image, title and start time. Index 0 is labelled "Now @" and every later index "Next @". Each
 * image view is tagged with its show. Tapping it builds a ChannelModel from the tagged show and
 * calls MainActivity.showChannelWeeklySchedule.
 */
package com.lorrilix.imt.adapters;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.application.NexgTvApplication;
import com.lorrilix.imt.models.ChannelModel;
import com.lorrilix.imt.models.ShowModel;
import com.lorrilix.imt.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AllChannelListInnerGridAdapter extends RecyclerView.Adapter<AllChannelListInnerGridAdapter.ViewHolder> {
    /**
     * The list object passed in by the outer adapter is stored without copying, so changes to it
     * show up here on the next bind.
     */
    private ArrayList<ShowModel> lists;
    private Activity activity;
    private ImageLoader imageLoader;

    public AllChannelListInnerGridAdapter(ArrayList<ShowModel> lists, Activity activity) {
        this.lists = lists;
        this.activity = activity;
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_channel_current_next_schedule, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Caches the cell's image, title and time views, looked up once when the cell is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView showTimeTv;
        private TextView showNameTv;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_channel_logo);
            showNameTv = itemView.findViewById(R.id.tv_show_name);
            showTimeTv = itemView.findViewById(R.id.tv_show_time);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i) {
        // Any exception in binding, e.g. an index past the list, is printed; steps after the
        // failing one are skipped for that cell.
        try {
            // load cloudinary image
            final String image_url = AppUtils.makeCloudinaryImageUrl(
                    AppUtils.dpToPx(activity, 120),
                    AppUtils.dpToPx(activity, 160),
                    lists.get(i).epg_image_public_id
            );

            // Picasso is called only for a non-null, non-empty URL. Otherwise the earlier show's
            // load is dropped and the placeholder is shown.
            if (image_url != null && image_url.length() > 0) {
                // The Picasso request is tied to the image view, so a later load into the same
                // recycled view replaces this one.
                Picasso.with(activity).load(image_url).fit().placeholder(activity.getResources().getDrawable(R.drawable.placeholder)).into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
            } else {
                // Cancelling the earlier request is needed because a recycled view may still have
                // a load running for another show, which would overwrite the placeholder when it
                // finishes.
                Picasso.with(activity).cancelRequest(holder.imageView);
                holder.imageView.setImageResource(R.drawable.placeholder);
            }
            // The click handler reads the show from this tag, not from the captured index, so it
            // uses whatever show the view holds when it is tapped.
            holder.imageView.setTag(lists.get(i));
            holder.showNameTv.setText(lists.get(i).title);
            // The label is chosen by index alone: the list's order decides which show is "Now". A
            // three-show list reads Now, Next, Next.
            if (i == 0) {
                holder.showTimeTv.setText("Now @ " + lists.get(i).getStartTime());
            } else {
                holder.showTimeTv.setText("Next @ " + lists.get(i).getStartTime());
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check is on AppCompatActivity, but the cast that follows is to
                    // MainActivity.
                    if (activity instanceof AppCompatActivity) {
                        ShowModel showModel = (ShowModel) v.getTag();
                        MainActivity mainActivity = (MainActivity) activity;
                        ChannelModel channelModelFromShow = new ChannelModel();
                        channelModelFromShow.channel_code = showModel.channel_code;
                        channelModelFromShow.code = showModel.code;
                        channelModelFromShow.channel_name = showModel.channel_name;
                        channelModelFromShow.epg_id = showModel.epg_id;
                        channelModelFromShow.livetv_content_availability = showModel.content_availability;
                        channelModelFromShow.livetv_type = showModel.livetv_type;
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
        return lists.size();
    }
}
