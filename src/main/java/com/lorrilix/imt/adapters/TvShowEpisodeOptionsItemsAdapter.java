/*
 * Binds a list of TV show episodes, taken from the result list of a TvShowEpisodeContentModel, to
 * reusable row views. getView inflates a row once and keeps its child views in a ViewHolder stored
 * as the row's tag. On every bind it fills the title, duration and availability badge, and loads a
 * thumbnail with Picasso from a Cloudinary URL. That URL is sized from a thumbnail size cached in
 * shared preferences under the same "width" and "height" keys that TvShowOptionsItemsAdapter uses.
 * Each row also has a pop-up menu for share and add-to-playlist, and its listeners cast the
 * context to MainActivity.
 */
package com.lorrilix.imt.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.application.NexgTvApplication;
import com.lorrilix.imt.models.TvShowEpisodeContentModel;
import com.lorrilix.imt.models.TvShowEpisodeModel;
import com.lorrilix.imt.models.TvShowModel;
import com.lorrilix.imt.models.TvShowSeasonModel;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.lorrilix.imt.utils.AppUtils;
import com.squareup.picasso.Picasso;

public class TvShowEpisodeOptionsItemsAdapter extends BaseAdapter {
    /**
     * Used for inflation, resources, preferences and starting the share chooser, and cast to
     * MainActivity by the menu listeners.
     */
    Context mContext;
    LayoutInflater inflater;
    /**
     * Backing data; getCount, getItem and the menu click all read its result list, so row
     * positions follow that list's order.
     */
    TvShowEpisodeContentModel tvShowEpisodeContentModel;
    TvShowSeasonModel tvShowSeasonModel;
    ImageLoader imageLoader;
    String image_url;
    /**
     * Thumbnail size in pixels, shared by all rows. It is zero until it is read from preferences
     * or filled by a pre-draw measurement, and it is passed to the URL builder on each bind.
     */
    private int finalHeight = 0;
    private int finalWidth = 0;
    TvShowModel model;

    /**
     * Keeps the show in model and takes image_url from its channel_logo only when the show is not
     * null.
     */
    public TvShowEpisodeOptionsItemsAdapter(Context mContext, TvShowEpisodeContentModel tvShowEpisodeContentModel, TvShowModel tvShowModel) {
        this.tvShowEpisodeContentModel = tvShowEpisodeContentModel;
        this.mContext = mContext;
        model = tvShowModel;
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
        inflater = LayoutInflater.from(mContext);
        if(tvShowModel != null)
            image_url = tvShowModel.channel_logo;
    }

    /**
     * Same setup, but the season's channel_logo is used instead, and model stays null.
     */
    public TvShowEpisodeOptionsItemsAdapter(Context mContext, TvShowEpisodeContentModel tvShowEpisodeContentModel, TvShowSeasonModel tvShowSeasonModel) {
        this.tvShowEpisodeContentModel = tvShowEpisodeContentModel;
        this.mContext = mContext;
        this.tvShowSeasonModel = tvShowSeasonModel;
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
        inflater = LayoutInflater.from(mContext);
        if(tvShowSeasonModel != null)
            image_url = tvShowSeasonModel.channel_logo;
    }

    @Override
    public int getCount() {
        return tvShowEpisodeContentModel.getResult().size();
    }

    @Override
    public TvShowEpisodeModel getItem(int position) {
        return tvShowEpisodeContentModel.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids change whenever the result list changes.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final ViewHolder holder;
        // A null view means there is no row to recycle, so one is inflated and every child is
        // looked up once; recycled rows reuse the holder kept in the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_tv_shows_all_content, parent, false);
            holder.thumbnailIV = (ImageView) view.findViewById(R.id.thumbnail);
            holder.thumbnailProgressBar = (ProgressBar) view.findViewById(R.id.pb_thumbnail);
            holder.showTitle = (TextView) view.findViewById(R.id.tv_show_title);
            holder.channelThumbnail = (NetworkImageView) view.findViewById(R.id.iv_channel_logo);
            holder.availabilityTypeTv = (TextView) view.findViewById(R.id.tv_premium_free);
            holder.paidIV = (ImageView) view.findViewById(R.id.iv_play_paid);
            holder.tvPassedDuration = (TextView) view.findViewById(R.id.tv_episode_count);
            holder.tv_share = (TextView) view.findViewById(R.id.tv_share);
            holder.lin_dialog = (LinearLayout) view.findViewById(R.id.lin_dialog);
            holder.tvAddPlaylist = (TextView) view.findViewById(R.id.tv_add_playlist);
            holder.rel_menu = (RelativeLayout) view.findViewById(R.id.rel_menu);
            holder.iv_menu = (ImageView) view.findViewById(R.id.iv_menu22);

            // This cast runs outside the try block, so the layout must give paidIV a
            // GradientDrawable background. The color is set only at inflation because recycled
            // rows keep it.
            GradientDrawable bgShape = (GradientDrawable)holder.paidIV.getBackground();
            bgShape.setColor(Color.parseColor("#DD0022"));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        try {
            // The position is stored as a tag so the menu click can read, at click time, which
            // item this recycled row currently shows.
            holder.iv_menu.setTag(position);
            holder.rel_menu.setTag(position);
            // A recycled row may still have its menu open, so each bind starts with the dialog and
            // its overlay hidden.
            holder.lin_dialog.setVisibility(View.GONE);
            holder.rel_menu.setVisibility(View.GONE);

            holder.tvPassedDuration.setVisibility(View.VISIBLE);
            final TvShowEpisodeModel episode = getItem(position);
            // The spinner stays visible only while binding; the end of getView hides it again,
            // even after an exception.
            holder.thumbnailProgressBar.setVisibility(View.VISIBLE);
            holder.showTitle.setText(episode.name);
            holder.tvPassedDuration.setText(episode.getDuration());

            holder.channelThumbnail.setVisibility(View.GONE);

            // Measure the thumbnail once and cache its size for later rows
            if(AppSharedPrefrence.getImageSize(mContext, "width") == 0) {
                // The listener removes itself on its first pre-draw, so it measures once per
                // registration, and each row bound while the stored width is 0 registers its own.
                // Returning true lets the frame draw. Rows bound before it fires build their URL
                // from whatever sizes the fields hold then, which is 0 at start.
                ViewTreeObserver vto = holder.thumbnailIV.getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        holder.thumbnailIV.getViewTreeObserver().removeOnPreDrawListener(this);
                        finalHeight = holder.thumbnailIV.getMeasuredHeight();
                        finalWidth = holder.thumbnailIV.getMeasuredWidth();
                        AppSharedPrefrence.putImageSize(mContext, "width", finalWidth);
                        AppSharedPrefrence.putImageSize(mContext, "height", finalHeight);
                        return true;
                    }
                });
            } else {
                finalWidth = AppSharedPrefrence.getImageSize(mContext, "width");
                finalHeight = AppSharedPrefrence.getImageSize(mContext, "height");
            }


            // Example: with a cached width of 300 and height of 170, the URL is built from 170,
            // 300 and the episode's image_public_id, height first.
            String imageUrl = AppUtils.makeCloudinaryImageUrl(finalHeight, finalWidth, episode.image_public_id);
            try {
                // fit() scales to the ImageView's laid-out size. An OutOfMemoryError here only
                // triggers a garbage-collection request, and the rest of the row still binds.
                Picasso.with(mContext).load(imageUrl).fit().placeholder(mContext.getResources().getDrawable(R.drawable.bigplaceholder)).into(holder.thumbnailIV, null);
            } catch (OutOfMemoryError e) {
                System.gc();
            }

            // Only "free", in any letter case, counts as free, and every other value, null
            // included, shows PREMIUM.
            if ("free".equalsIgnoreCase(episode.content_availability)) {
                holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.tab_live_tv));
                // The free branch leaves paidIV's visibility as it was; only the premium branch
                // sets it visible.
                holder.paidIV.setImageResource(R.drawable.ic_play_free);
                holder.availabilityTypeTv.setText("FREE");
            } else {
                holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.red));
                holder.paidIV.setVisibility(View.VISIBLE);
                holder.paidIV.setImageResource(R.drawable.ic_play_paid);
                holder.availabilityTypeTv.setText("PREMIUM");
            }
            // A click on the overlay closes the menu.
            holder.rel_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);
                }
            });
            holder.rel_menu.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent arg1) {
                    // Returning false leaves the touch unconsumed, so the click listener above
                    // also gets it.
                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);
                    return false;
                }
            });
            holder.iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The tag was set from the position at bind time, so pos indexes the row's
                    // current episode, whose _id is handed to MainActivity through asset_id before
                    // the menu opens.
                    int pos = Integer.parseInt(arg0.getTag().toString());
                    ((MainActivity) mContext).asset_id = tvShowEpisodeContentModel.getResult().get(pos)._id;
                    holder.lin_dialog.setVisibility(View.VISIBLE);
                    holder.rel_menu.setVisibility(View.VISIBLE);
                }
            });

            holder.tv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    holder.rel_menu.setVisibility(View.GONE);
                    holder.lin_dialog.setVisibility(View.GONE);
                    // The shared text is the episode name, a space, then AppUtils.makeShareUrl of
                    // the name and code, sent as plain text through a system chooser.
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, episode.name +" "+ AppUtils.makeShareUrl(episode.name, episode.code));
                    Intent chooser = Intent.createChooser(shareIntent, "Choose to share");
                    mContext.startActivity(chooser);
                }
            });

            holder.tvAddPlaylist.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The menu is closed first, then MainActivity is asked for the playlist with
                    // "tvshow"; this cast needs mContext to be MainActivity.
                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);
                    ((MainActivity) mContext).getPlayList("tvshow");
                }
            });

            // Swallow clicks on the dialog itself so it stays open
            holder.lin_dialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

        } catch (Exception e) {
            // Any exception during binding is printed, and the row is returned partly filled
            // instead of breaking the list.
            e.printStackTrace();
        }
        // Runs whether or not binding threw.
        holder.thumbnailProgressBar.setVisibility(View.GONE);
        return view;
    }

    /**
     * Holds one inflated row's child views, found once and kept as the row's tag, so recycled rows
     * skip findViewById.
     */
    public static class ViewHolder {
        public ImageView thumbnailIV;
        public ProgressBar thumbnailProgressBar;
        public TextView showTitle;
        private View line;
        public TextView tvPassedDuration;
        public TextView tv_date;
        public TextView tv_rating;
        public TextView tv_share;
        public LinearLayout lin_dialog;
        public TextView tvAddPlaylist;
        public ProgressBar showProgress;
        public NetworkImageView channelThumbnail;
        public TextView availabilityTypeTv;
        public ImageView paidIV;
        private RelativeLayout rel_menu;
        public ImageView iv_menu;

    }

}
