/*
 * Binds EPG programme models to schedule rows and reuses recycled rows through a holder stored as
 * the tag. Each bind sets the title, thumbnail, synopsis, reminder icon, availability overlay,
 * play icon, time and price label. It then attaches two click handlers that call into the owning
 * fragment. The menu icon opens the option dialog for an available programme, and the reminder
 * icon asks the fragment to add a calendar reminder unless one is already set.
 */
package com.lorrilix.imt.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.imt.R;
import com.lorrilix.imt.application.NexgTvApplication;
import com.lorrilix.imt.fragments.EPGFragments;
import com.lorrilix.imt.models.EPGResultModel;
import com.lorrilix.imt.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EPGListAdapter extends BaseAdapter {

    private  Context  mActivity;

    /**
     * Owning fragment; it must be an EPGFragments for menu clicks, which cast without checking,
     * while reminder clicks check the type first.
     */
    private Fragment fragment;
    private List<EPGResultModel> resultModelList;


    private ImageLoader imageLoader;
    private LayoutInflater inflate;


    public EPGListAdapter(Fragment fragment, Context ctx,List<EPGResultModel> resultModelList){
        this.mActivity              = ctx;

        this.fragment               = fragment;

        this.resultModelList        = resultModelList;

        imageLoader                 = NexgTvApplication.getInstance().getImageLoader();

        inflate                     = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return resultModelList.size();
    }

    @Override
    public Object getItem(int i) {
        return resultModelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, not programme identifiers, so they shift when the list changes.
        return i;
    }

    @Override
    public View getView(final int pos, View view, final ViewGroup viewGroup) {

        final ViewHolder mHolder;
        // Fresh rows are inflated and their child views looked up once into a holder kept as the
        // tag; recycled rows reuse that holder.
        if(view == null){

            mHolder = new ViewHolder();

            view    = inflate.inflate(R.layout.row_epg,null);

            mHolder.thumbnail   = (ImageView)view.findViewById(R.id.thumbnail);
            mHolder.tv_title    = (TextView)view.findViewById(R.id.tv_title);
            mHolder.play_icon    = (ImageView)view.findViewById(R.id.play_icon);
            // reminderIV and iv_reminder are looked up by the same id, so both name one ImageView.
            // Binding shows and swaps its image through iv_reminder, while clicks are handled
            // through reminderIV.
            mHolder.reminderIV = (ImageView) view.findViewById(R.id.iv_reminder);
            mHolder.text_synopsis    = (TextView)view.findViewById(R.id.text_synopsis);
            mHolder.iv_menu         = (ImageView)view.findViewById(R.id.iv_menu);
            mHolder.iv_reminder         = (ImageView)view.findViewById(R.id.iv_reminder);
            mHolder.program_time = (TextView)view.findViewById(R.id.program_time);
            mHolder.content_type = (TextView)view.findViewById(R.id.content_type);
            mHolder.blurview     = view.findViewById(R.id.blurview);

            mHolder.lin_dialog   = view.findViewById(R.id.lin_option_dialog);
            mHolder.tvAddPlaylist = view.findViewById(R.id.tv_add_playlist);
            mHolder.tv_share      =view.findViewById(R.id.tv_share);



            view.setTag(mHolder);
        }else {
            mHolder = (ViewHolder) view.getTag();
        }


        // Any exception during binding is printed and swallowed, and the row is returned with
        // whatever was bound before it.
        try {

            // Read back by the menu click handler to pass the row position to the fragment.
            mHolder.iv_menu.setTag(pos);

            final EPGResultModel epgResultModel = resultModelList.get(pos);

            // A null title leaves the text unchanged, so a recycled row keeps its previous title.
            if (epgResultModel.getTitle() != null) {
                mHolder.tv_title.setText(epgResultModel.getTitle());
            }

            String imageUrl;
            // The original URL is used when it is non-blank after trimming, else the channel logo.
            // If both are blank or null, the placeholder is set without a Picasso load.
            if (epgResultModel.getOriginalUrl() != null && epgResultModel.getOriginalUrl().trim().length() > 0) {
                imageUrl = epgResultModel.getOriginalUrl();
            } else {
                imageUrl = epgResultModel.getChannelLogo();
            }
            if (imageUrl != null && imageUrl.trim().length() > 0) {
                Picasso.with(mActivity)
                        .load(imageUrl)
                        .fit()
                        .placeholder(R.drawable.bigplaceholder)
                        .into(mHolder.thumbnail, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                mHolder.thumbnail.setImageResource(R.drawable.bigplaceholder);
                            }
                        });
            } else {
                mHolder.thumbnail.setImageResource(R.drawable.bigplaceholder);
            }

            mHolder.text_synopsis.setText(epgResultModel.getSynopsis());

            // The show flag decides whether the reminder icon appears, and the reminder flag
            // separately picks its on or off image. Each flag matches only "y", in any case.
            if ("y".equalsIgnoreCase(epgResultModel.getIs_reminder_show())) {
                mHolder.iv_reminder.setVisibility(View.VISIBLE);
            } else {
                mHolder.iv_reminder.setVisibility(View.GONE);
            }

            if("y".equalsIgnoreCase(epgResultModel.getIs_reminder())){
                mHolder.iv_reminder.setImageResource(R.drawable.ic_reminder_on);
            }else{
                mHolder.iv_reminder.setImageResource(R.drawable.ic_reminder_off);
            }

            // Availability "y" hides the overlay and shows a play icon chosen by pack: "0" gives
            // the free icon, anything else the paid one. Any other availability value shows the
            // overlay and hides the icon.
            if ("y".equalsIgnoreCase(epgResultModel.getAvailable())) {
                mHolder.blurview.setVisibility(View.GONE);
                mHolder.play_icon.setVisibility(View.VISIBLE);
                //check channel type free or paid
                if ("0".equalsIgnoreCase(epgResultModel.getIs_pack_assigned())) {
                    mHolder.play_icon.setImageResource(R.drawable.ic_play_free);
                } else {
                    mHolder.play_icon.setImageResource(R.drawable.ic_play_paid);
                }

            } else {
                mHolder.blurview.setVisibility(View.VISIBLE);
                mHolder.play_icon.setVisibility(View.GONE);
            }

            // This runs after the availability step and overrides it. For example, available "y"
            // with play-now "y" ends with both overlay and play icon hidden and "Now Playing"
            // shown.
            if ("y".equalsIgnoreCase(epgResultModel.getPlaynow())) {
                mHolder.blurview.setVisibility(View.GONE);
                mHolder.play_icon.setVisibility(View.GONE);
                mHolder.program_time.setText("Now Playing");
            }else {
                String start_time = epgResultModel.getStartTimestamp();
                String end_time = epgResultModel.getEndTimestamp();
                mHolder.program_time.setText(start_time+" - "+end_time);
            }

            // A pack value of "0" is Free in the tab_live_tv colour; any other value, null
            // included, is Premium in red.
            if ("0".equalsIgnoreCase(epgResultModel.getIs_pack_assigned())) {
                mHolder.content_type.setText("Free");
                mHolder.content_type.setTextColor(mActivity.getResources().getColor(R.color.tab_live_tv));
            } else {
                mHolder.content_type.setTextColor(Color.RED);
                mHolder.content_type.setText("Premium");
            }

            mHolder.iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Taps on unavailable programmes are ignored; the position comes from the tag
                    // set in this same bind.
                    if ("y".equalsIgnoreCase(epgResultModel.getAvailable())) {
                        int pos = Integer.parseInt(v.getTag().toString());
                        ((EPGFragments) fragment).openOptionDialog(pos);
                    }
                }
            });

            mHolder.reminderIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A reminder already flagged "y" only shows a toast. Otherwise, if the
                    // fragment is an EPGFragments, it gets the model and the position captured
                    // when this row was bound, so it can add the calendar entry.
                    if ("y".equalsIgnoreCase(epgResultModel.getIs_reminder())) {
                        AppUtils.showToast(mActivity,"You have already added");
                    } else {

                        //open calendar from fragment.
                        if(fragment instanceof EPGFragments){
                            ((EPGFragments)fragment).addReminderInAndroidCalendar(epgResultModel,pos);
                        }
                    }

                }
            });


        }catch (Exception e){
            e.printStackTrace();
        }


        return view;
    }

    /**
     * Child views found once per inflated row and kept as the row's tag.
     */
    private class ViewHolder{
        ImageView thumbnail,play_icon,reminderIV,iv_menu,iv_reminder;
        TextView tv_duration,tv_count,tv_title, channel_name,text_synopsis,program_time,content_type,tv_share;
        private View line;

        public LinearLayout lin_dialog,blurview;
        public TextView tvAddPlaylist;
    }
}
