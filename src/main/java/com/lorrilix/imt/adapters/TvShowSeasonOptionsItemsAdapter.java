/*
 * Binds each season of one TV show to a list row titled with its season number and shows its
 * thumbnail through Volley's shared ImageLoader. The pending image request is kept on the row's
 * ViewHolder, so when a row is recycled its old request is cancelled before a new one starts. The
 * row also has the same options overlay as the episode rows, with share and add-to-playlist
 * actions; add-to-playlist casts the context to MainActivity. Sharing combines the show-level name
 * from the season model with the code of the tapped season.
 */
package com.lorrilix.imt.adapters;

import android.content.Context;
import android.content.Intent;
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

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.application.NexgTvApplication;
import com.lorrilix.imt.models.TvShowSeasonModel;
import com.lorrilix.imt.models.TvShowSeasonResultModel;
import com.lorrilix.imt.utils.AppUtils;

public class TvShowSeasonOptionsItemsAdapter extends BaseAdapter {

	LayoutInflater inflater;
	TvShowSeasonModel tvShowSeasonModel;

	Context mContext;

	ImageLoader imageLoader;

	public TvShowSeasonOptionsItemsAdapter(Context context, TvShowSeasonModel tvShowSeasonModel) {
		this.tvShowSeasonModel = tvShowSeasonModel;
		mContext = context;
		imageLoader = NexgTvApplication.getInstance().getImageLoader();
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The row count is the size of the season list in the model passed to the constructor.
	 */
	public int getCount() {
		return tvShowSeasonModel.getResult().size();
	}

	public TvShowSeasonResultModel getItem(int position) {
		return tvShowSeasonModel.getResult().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the holder stored in the tag of a recycled row and rebinds its title, image request
	 * and listeners for the season at this position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_tv_shows_content, parent, false);
			holder.thumbnailIV = (ImageView) convertView.findViewById(R.id.thumbnail);
			holder.thumbnailProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_thumbnail);
			holder.showTitle = (TextView) convertView.findViewById(R.id.tv_show_title);
			holder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);
			holder.tvPassedDuration = (TextView) convertView.findViewById(R.id.tv_episode_count);
			holder.lin_dialog = (LinearLayout) convertView.findViewById(R.id.lin_dialog);
			holder.tvAddPlaylist = (TextView) convertView.findViewById(R.id.tv_add_playlist);
			holder.rel_menu = (RelativeLayout) convertView.findViewById(R.id.rel_menu);
			holder.iv_menu = (ImageView) convertView.findViewById(R.id.iv_menu);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The menu icon, overlay and episode-count view are hidden on every bind, so a recycled
		// row never shows them left over from earlier.
		holder.iv_menu.setVisibility(View.GONE);
		holder.rel_menu.setVisibility(View.GONE);
		holder.tvPassedDuration.setVisibility(View.GONE);
		final TvShowSeasonResultModel season = getItem(position);
		holder.thumbnailProgressBar.setVisibility(View.VISIBLE);
		// The title is built by plain concatenation; for example, season_number 3 gives "#Season #
		// 3".
		holder.showTitle.setText("#Season # " + season.season_number);
		// A recycled row drops the request of the season it showed before, so a late reply for
		// that season does not land in this row.
		if (holder.imageContainer != null) {
			holder.imageContainer.cancelRequest();
		}
		// Volley's ImageLoader may call onResponse right away with a cached bitmap, or with a null
		// bitmap while the fetch is in flight, and then call it again once the image arrives.
		holder.imageContainer = imageLoader.get(season.season_image, new ImageLoader.ImageListener() {

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
				if (response != null) {
					// A null bitmap means the image is still loading, so the spinner stays visible
					// until a later call delivers it.
					if (response.getBitmap() == null) {
						return;
					}
					holder.thumbnailIV.setImageBitmap(response.getBitmap());
					holder.thumbnailProgressBar.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On failure only the spinner is hidden; the thumbnail keeps whatever bitmap it
				// already had.
				holder.thumbnailProgressBar.setVisibility(View.INVISIBLE);
			}
		});


		// Tapping the backdrop closes the overlay; the touch listener below also closes it, and
		// because it returns false the click still goes through.
		holder.rel_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.lin_dialog.setVisibility(View.GONE);
				holder.rel_menu.setVisibility(View.GONE);
			}
		});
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
				int pos = Integer.parseInt(v.getTag().toString());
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
				// Unlike the episode rows, the shared text is only the URL, built from the show
				// name in the season model and this season's code.
				shareIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.makeShareUrl(tvShowSeasonModel.name, season.code));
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

		// The empty listener makes the panel clickable, so taps on the panel itself are consumed
		// there.
		holder.lin_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// returns the view for the current row
		return convertView;
	}

	/**
	 * Caches the row's views. imageContainer holds the in-flight Volley request for the season
	 * this row currently shows.
	 */
	public static class ViewHolder {
		public TextView showTitle;
		public TextView availabilityTypeTv;
		public ImageView thumbnailIV;
		public ImageView paidIV;
		public TextView tvPassedDuration;
		public ProgressBar showProgress;
		public ProgressBar thumbnailProgressBar;
		public TextView tv_rating;
		public TextView tv_share;
		public ImageView iv_menu;
		public LinearLayout lin_dialog;
		public TextView tvAddPlaylist;
		private RelativeLayout rel_menu;
		public TextView tvExclusive;
		private ImageLoader.ImageContainer imageContainer;
	}

}
