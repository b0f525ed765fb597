/*
 * Binds each episode of a TV show search result to a list row, showing its title, a Picasso
 * thumbnail and a FREE or PREMIUM badge, with a per-row options overlay for sharing or adding to a
 * playlist. Rows are recycled through a ViewHolder kept in the view's tag, so every getView call
 * first closes the overlay and then rebinds all listeners for the current episode. Opening the
 * menu stores the episode's _id in the hosting MainActivity's asset_id, and add-to-playlist calls
 * getPlayList on that same activity. Because of those casts, the context passed to the constructor
 * must be a MainActivity.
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
import com.lorrilix.imt.utils.AppUtils;
import com.squareup.picasso.Picasso;

public class TvShowSearchOptionsItemsAdapter extends BaseAdapter {
	LayoutInflater inflater;
	TvShowEpisodeContentModel tvShowEpisodeContentModel;
	Context mContext;
	String image_url;

	ImageLoader imageLoader;

	public TvShowSearchOptionsItemsAdapter(Context context, TvShowEpisodeContentModel tvShowEpisodeContentModel, TvShowModel tvShowModel) {
		this.tvShowEpisodeContentModel = tvShowEpisodeContentModel;
		mContext = context;
		imageLoader = NexgTvApplication.getInstance().getImageLoader();
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The row count is the size of the episode list held by the content model; a null result list
	 * would throw here.
	 */
	public int getCount() {
		return tvShowEpisodeContentModel.getResult().size();
	}

	public TvShowEpisodeModel getItem(int position) {
		return tvShowEpisodeContentModel.getResult().get(position);
	}

	/**
	 * The row's position doubles as its id, so ids follow list order and are not stable across
	 * data changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates and caches views only when convertView is null; otherwise it reuses the cached
	 * holder and overwrites every field and listener it sets, so no state from a previous episode
	 * survives except what this method leaves untouched.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_tv_shows_search_content, parent, false);
			holder.thumbnailIV = (ImageView) convertView.findViewById(R.id.thumbnail);
			holder.thumbnailProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_thumbnail);
			holder.showTitle = (TextView) convertView.findViewById(R.id.tv_show_title);
			holder.channelThumbnail = (NetworkImageView) convertView.findViewById(R.id.iv_channel_logo);
			holder.availabilityTypeTv = (TextView) convertView.findViewById(R.id.tv_premium_free);
			holder.paidIV = (ImageView) convertView.findViewById(R.id.iv_play_paid);
			holder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);
			holder.line = (View) convertView.findViewById(R.id.line);
			holder.lin_dialog = (LinearLayout) convertView.findViewById(R.id.lin_dialog);
			holder.tvAddPlaylist = (TextView) convertView.findViewById(R.id.tv_add_playlist);
			holder.rel_menu = (RelativeLayout) convertView.findViewById(R.id.rel_menu);
			holder.iv_menu = (ImageView) convertView.findViewById(R.id.iv_menu);

			// The badge background is tinted once at inflate time; later binds of this row reuse
			// the same tinted shape.
			GradientDrawable bgShape = (GradientDrawable)holder.paidIV.getBackground();
			bgShape.setColor(Color.parseColor("#DD0022"));

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The menu icon carries the row's current position, so the click handler reads the
		// position bound most recently rather than the one from when the row was inflated.
		holder.iv_menu.setTag(position);
		holder.rel_menu.setTag(position);
		// A recycled row may have had its menu left open, so the overlay starts hidden on every
		// bind.
		holder.lin_dialog.setVisibility(View.GONE);
		holder.rel_menu.setVisibility(View.GONE);
		final TvShowEpisodeModel episode = getItem(position);
		holder.thumbnailProgressBar.setVisibility(View.VISIBLE);
		holder.showTitle.setText(episode.name);
		if (episode.image != null && episode.image.trim().length() > 0) {
			Picasso
					.with(mContext)
					.load(episode.image)
					.fit()
					.placeholder(
							mContext.getResources().getDrawable(
									R.drawable.bigplaceholder))
					.into(holder.thumbnailIV,null);
		} else {
			// A recycled row drops the earlier episode's load and shows the placeholder.
			Picasso.with(mContext).cancelRequest(holder.thumbnailIV);
			holder.thumbnailIV.setImageResource(R.drawable.bigplaceholder);
		}

		// Any value other than "free" (case ignored), null included, is shown as PREMIUM.
		if ("free".equalsIgnoreCase(episode.content_availability)) {
			holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.tab_live_tv));
			holder.paidIV.setImageResource(R.drawable.ic_play_free);
			holder.availabilityTypeTv.setText("FREE");
		} else {
			holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.red));
			holder.paidIV.setVisibility(View.VISIBLE);
			holder.paidIV.setImageResource(R.drawable.ic_play_paid);
			holder.availabilityTypeTv.setText("PREMIUM");
		}

		// Tapping the backdrop around the menu closes it.
		holder.rel_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.lin_dialog.setVisibility(View.GONE);
				holder.rel_menu.setVisibility(View.GONE);
			}
		});
		// Touches also close the menu; returning false leaves the event unconsumed, so the click
		// listener above still receives it.
		holder.rel_menu.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				holder.lin_dialog.setVisibility(View.GONE);
				holder.rel_menu.setVisibility(View.GONE);
				return false;
			}
		});

		holder.iv_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The tag was set from an int in getView, so parsing its string form gives back
				// the row position, which is used to look up the episode id.
				int pos = Integer.parseInt(v.getTag().toString());
				((MainActivity) mContext).asset_id = tvShowEpisodeContentModel.getResult().get(pos)._id;
				holder.lin_dialog.setVisibility(View.VISIBLE);
				holder.rel_menu.setVisibility(View.VISIBLE);
			}
		});

		holder.tv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.rel_menu.setVisibility(View.GONE);
				holder.lin_dialog.setVisibility(View.GONE);
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// The shared text is the episode name, a space, then the URL AppUtils.makeShareUrl
				// builds from the name and the episode code.
				shareIntent.putExtra(Intent.EXTRA_TEXT, episode.name + " " +
						AppUtils.makeShareUrl(episode.name, episode.code));
				Intent chooserIntent = Intent.createChooser(shareIntent, "Choose to share");
				mContext.startActivity(chooserIntent);
			}
		});

		holder.tvAddPlaylist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.lin_dialog.setVisibility(View.GONE);
				holder.rel_menu.setVisibility(View.GONE);
				((MainActivity) mContext).getPlayList("tvshow");
			}
		});

		// The empty listener makes the menu panel clickable, so taps that land on the panel itself
		// are consumed by it.
		holder.lin_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// The spinner is hidden as soon as binding ends, whether or not the Picasso load has
		// finished.
		holder.thumbnailProgressBar.setVisibility(View.GONE);

		// returns the view for the current row
		return convertView;
	}

	/**
	 * Holds the views found once per inflated row, so recycling skips repeated findViewById
	 * lookups.
	 */
	public static class ViewHolder {
		public TextView showTitle;
		public TextView availabilityTypeTv;
		public ImageView thumbnailIV;
		public ImageView paidIV;
		public TextView tvPassedDuration;
		public ProgressBar showProgress;
		public ProgressBar thumbnailProgressBar;
		public NetworkImageView channelThumbnail;
		public TextView tv_rating;
		public TextView tv_share,tv_date;
		public ImageView iv_menu;
		public LinearLayout lin_dialog;
		public TextView tvAddPlaylist;
		private View line;
		private RelativeLayout rel_menu;
	}

}
