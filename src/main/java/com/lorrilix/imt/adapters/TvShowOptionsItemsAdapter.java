/*
 * Binds a list of TV shows, taken from the result list of a TvShowContentModel, to reusable row
 * views, using the same holder pattern and cached thumbnail size keys as the episode adapter. The
 * constructor's type sets parentType, which decides whether rows may show a content badge at all,
 * and each row's own content_type then picks the badge text. Each bind fills the title, episode
 * count, an optional channel logo and a Picasso-loaded Cloudinary thumbnail. The thumbnail URL is
 * also written back onto the row's model. updateContent swaps the data model, and the list redraws
 * only once the caller notifies the adapter.
 */
package com.lorrilix.imt.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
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
import com.lorrilix.imt.models.TvShowContentModel;
import com.lorrilix.imt.models.TvShowModel;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.lorrilix.imt.utils.AppUtils;
import com.squareup.picasso.Picasso;

public class TvShowOptionsItemsAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater;
    TvShowContentModel tvShowContentModel;
    ImageLoader imageLoader;
    Fragment fragment;
    /**
     * Fixed for the adapter's lifetime. When false, the channel logo is hidden on every bind; when
     * true, a 45 by 60 dp logo is loaded for each row.
     */
    Boolean isChannelImageShow;
    /**
     * Overwritten on each bind with the row's content_type, or "" when that is null. After the
     * constructor it therefore holds the last bound row's value, not the list type.
     */
    String type = "";
    /**
     * List-level type. It stays "all" when the constructor gets null; otherwise it is the given
     * type as passed, compared without regard to case.
     */
    String parentType = "all";
    /**
     * Thumbnail size in pixels, shared by all rows. It is zero until it is read from preferences
     * or measured.
     */
    private int finalHeight = 0;
    private int finalWidth = 0;


    /**
     * Example: type "paid" makes parentType "paid", so badges may show; type "live" makes it
     * "live", which hides every badge; null keeps "all".
     */
    public TvShowOptionsItemsAdapter(Context mContext, TvShowContentModel tvShowContentModel, String type, Boolean isChannelImageShow) {
        inflater = LayoutInflater.from(mContext);
        this.tvShowContentModel = tvShowContentModel;
        this.mContext = mContext;
        this.type = type;
        if(type != null)
            parentType = type;
        this.isChannelImageShow = isChannelImageShow;
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        // The count is read from the current model on each call, so after updateContent it follows
        // the new result list.
        return tvShowContentModel.getResult().size();
    }

    @Override
    public TvShowModel getItem(int position) {
        return tvShowContentModel.getResult().get(position);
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
            view = inflater.inflate(R.layout.row_tv_shows_content, parent, false);
            holder.thumbnailIV = (ImageView) view.findViewById(R.id.thumbnail);
            holder.thumbnailProgressBar = (ProgressBar) view.findViewById(R.id.pb_thumbnail);
            holder.showTitle = (TextView) view.findViewById(R.id.tv_show_title);
            holder.tv_share = (TextView) view.findViewById(R.id.tv_share);
            holder.tvPassedDuration = (TextView) view.findViewById(R.id.tv_episode_count);
            holder.lin_dialog = (LinearLayout) view.findViewById(R.id.lin_dialog);
            holder.tvAddPlaylist = (TextView) view.findViewById(R.id.tv_add_playlist);
            holder.rel_menu = (RelativeLayout) view.findViewById(R.id.rel_menu);
            holder.iv_menu = (ImageView) view.findViewById(R.id.iv_menu);
            holder.tvExclusive = (TextView) view.findViewById(R.id.tv_exclusive);
            holder.channelThumbnail = (NetworkImageView) view.findViewById(R.id.iv_channel_logo);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        try {
            // Every bind starts with the menu icon and its overlay hidden.
            holder.iv_menu.setVisibility(View.GONE);
            holder.rel_menu.setVisibility(View.GONE);
            final TvShowModel tvShowModel = getItem(position);

            if(!isChannelImageShow){
                holder.channelThumbnail.setVisibility(View.GONE);
            }else{
                // 45 and 60 dp are converted to pixels for the screen and passed in the same order
                // the thumbnail call uses for height and width. NetworkImageView then fetches the
                // logo through the app's Volley ImageLoader.
                String image_url = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(mContext,45),AppUtils.dpToPx(mContext,60),  tvShowModel.channel_public_image_id);
                holder.channelThumbnail.setImageUrl(image_url, NexgTvApplication.getInstance().getImageLoader());
            }

            // The spinner stays visible only while binding; the end of getView hides it again,
            // even after an exception.
            holder.thumbnailProgressBar.setVisibility(View.VISIBLE);
            holder.showTitle.setText(tvShowModel.tvshow_name);

            // "12" gives "12 Episodes", while "1" and "0" give the singular. A count that is not
            // a number leaves the text empty, and the rest of the row is still bound.
            if(tvShowModel.total_episode == null || !tvShowModel.total_episode.matches("\\d+"))
                holder.tvPassedDuration.setText("");
            else if(Integer.parseInt(tvShowModel.total_episode) > 1)
                holder.tvPassedDuration.setText(tvShowModel.total_episode +" Episodes");
            else
                holder.tvPassedDuration.setText(tvShowModel.total_episode +" Episode");

            // Badge is only shown when the list itself is free, paid or all
            type = tvShowModel.content_type == null ? "" : tvShowModel.content_type;
            // Example: with parentType "all", a row whose content_type is "Original" shows
            // "ORIGINAL"; with parentType "live", the same row shows no badge.
            if(parentType.equalsIgnoreCase("free") || parentType.equalsIgnoreCase("paid") || parentType.equalsIgnoreCase("all")) {
                // "exclusive", "original" and "new" get fixed upper-case text. "all", "free" and
                // "paid" show content_type's text before the first comma as written, so "Free"
                // stays "Free". Any other value, or none, hides the badge.
                if (type.equalsIgnoreCase("all")) {
                    // type must equal "all" as a whole word here, so the split returns the full
                    // content_type, and a value such as "All" is shown unchanged.
                    String[] temp = tvShowModel.content_type.split(",");
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText(temp[0]);
                } else if (type.equalsIgnoreCase("exclusive")) {
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText("EXCLUSIVE");
                } else if (type.equalsIgnoreCase("original")) {
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText("ORIGINAL");
                } else if (type.equalsIgnoreCase("free")) {
                    String[] temp = tvShowModel.content_type.split(",");
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    if (temp[0].trim().length() > 0)
                        holder.tvExclusive.setText(temp[0]);
                    else
                        holder.tvExclusive.setVisibility(View.GONE);
                }  else if (type.equalsIgnoreCase("paid")) {
                    String[] temp = tvShowModel.content_type.split(",");
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    if (temp[0].trim().length() > 0)
                        holder.tvExclusive.setText(temp[0]);
                    else
                        holder.tvExclusive.setVisibility(View.GONE);
                } else if (type.equalsIgnoreCase("new")) {
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText("NEW");
                }else {
                    // Hiding the badge in every unmatched case matters because a recycled row may
                    // still show one from an earlier item.
                    holder.tvExclusive.setVisibility(View.GONE);
                }
            } else {
                holder.tvExclusive.setVisibility(View.GONE);
            }

            // Measure the thumbnail once and cache its size for later rows
            if(AppSharedPrefrence.getImageSize(mContext, "width") == 0) {
                // The listener removes itself on its first pre-draw, so it measures once per
                // registration. Rows bound before it fires build their URL from whatever the size
                // fields hold then, which is 0 at start.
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

            String imageUrl = AppUtils.makeCloudinaryImageUrl(finalHeight, finalWidth, tvShowModel.image_public_id);
            // Writes the sized URL back onto the list item, so later reads of tvshow_image on this
            // model return it.
            tvShowModel.tvshow_image = imageUrl;
            try {
                // With a null or blank URL, the spinner is hidden at once and no load is started
                // for this ImageView.
                if(imageUrl != null && imageUrl.trim().length() > 0)
                Picasso.with(mContext).load(imageUrl).fit().placeholder(mContext.getResources().getDrawable(R.drawable.bigplaceholder)).into(holder.thumbnailIV, null);
                else 
                    holder.thumbnailProgressBar.setVisibility(View.GONE);
            } catch (OutOfMemoryError e) {
                System.gc();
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
                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);
                    // Returning false leaves the touch unconsumed, so the click listener above
                    // also gets it.
                    return false;
                }
            });


            holder.tv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    holder.rel_menu.setVisibility(View.GONE);
                    holder.lin_dialog.setVisibility(View.GONE);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The shared text is the show name, a space, then AppUtils.makeShareUrl of the
                    // name and code, sent as plain text through a system chooser.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, tvShowModel.tvshow_name +" "+ AppUtils.makeShareUrl(tvShowModel.tvshow_name, tvShowModel.code));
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
        public TextView tvPassedDuration;
        public TextView tv_rating;
        public TextView tv_share;
        public TextView tvExclusive;
        public LinearLayout lin_dialog;
        public TextView tvAddPlaylist;
        public ProgressBar showProgress;
        public ImageView paidIV;
        public TextView availabilityTypeTv;
        private RelativeLayout rel_menu;
        public ImageView iv_menu;
        public NetworkImageView channelThumbnail;

    }

    /**
     * Replaces only the data model; call notifyDataSetChanged afterwards so the list rebinds its
     * rows from the new result list.
     */
    public void updateContent(TvShowContentModel tvShowContentModel) {
        this.tvShowContentModel = tvShowContentModel;
    }

}
