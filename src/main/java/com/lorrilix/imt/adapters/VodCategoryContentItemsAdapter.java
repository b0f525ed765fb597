/*
 * Binds video categories to list rows showing the category name, a video-count label and a
 * thumbnail requested through a Cloudinary URL sized to the thumbnail view. The thumbnail size is
 * measured once with a pre-draw listener and saved in shared preferences as "width" and "height".
 * Later binds read those values back into fields shared by every row. All binding runs inside a
 * try block, so an exception while binding one row is printed and the row is still returned.
 */
package com.lorrilix.imt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorrilix.imt.R;
import com.lorrilix.imt.application.NexgTvApplication;
import com.lorrilix.imt.models.CategoriesContentModel;
import com.lorrilix.imt.models.CategoriesModel;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.lorrilix.imt.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class VodCategoryContentItemsAdapter extends BaseAdapter {

	LayoutInflater inflater;
	CategoriesModel categoriesModel;
	Context mContext;
	ImageLoader imageLoader;
	/**
	 * The thumbnail size passed to makeCloudinaryImageUrl is shared by all rows and stays 0 until
	 * it is measured or read from preferences.
	 */
	private int finalHeight = 0,finalWidth = 0;
	public VodCategoryContentItemsAdapter(Context context, CategoriesModel categoriesModel) {
		this.mContext = context;
		this.categoriesModel = categoriesModel;
		imageLoader = NexgTvApplication.getInstance().getImageLoader();
		this.inflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return categoriesModel.getResult().size();
	}

	public CategoriesContentModel getItem(int position) {
		return categoriesModel.getResult().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates the category row layout when no recycled view is given; otherwise it reuses the
	 * cached holder and overwrites the title, count and image for this position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_subcategory_content, parent, false);
			holder.thumbnailIV = (ImageView) convertView.findViewById(R.id.thumbnail);
			holder.thumbnailProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_thumbnail);
			holder.iv_menu = (ImageView) convertView.findViewById(R.id.iv_menu);
			holder.showTitle = (TextView) convertView.findViewById(R.id.tv_show_title);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			final CategoriesContentModel model = getItem(position);
			holder.thumbnailProgressBar.setVisibility(View.VISIBLE);
			holder.showTitle.setText(model.category_name + "");
			// videoCount is a string. "1" gives "1 video", "12" gives "12 videos", and a missing
			// count leaves the text empty, so a reused row shows none of the previous category's.
			if (model.videoCount == null) {
				holder.tv_count.setText("");
			}
			else if (model.videoCount.equalsIgnoreCase("1")) {
				holder.tv_count.setText(model.videoCount + " video");
			}
			else {
				holder.tv_count.setText(model.videoCount + " videos");
			}
			// measure the thumbnail once and cache its size for later rows
			if (AppSharedPrefrence.getImageSize(mContext, "width")==0) {
				ViewTreeObserver vto = holder.thumbnailIV.getViewTreeObserver();
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					public boolean onPreDraw() {
						// The listener removes itself first, so the size is measured and stored
						// only once for this view.
						holder.thumbnailIV.getViewTreeObserver().removeOnPreDrawListener(this);
						finalHeight = holder.thumbnailIV.getMeasuredHeight();
						finalWidth = holder.thumbnailIV.getMeasuredWidth();
						AppSharedPrefrence.putImageSize(mContext, "width", finalWidth);
						AppSharedPrefrence.putImageSize(mContext, "height", finalHeight);
						// Returning true lets the pending draw proceed.
						return true;
					}
				});
			}
			else {
				finalWidth = AppSharedPrefrence.getImageSize(mContext, "width");
				finalHeight = AppSharedPrefrence.getImageSize(mContext, "height");
			}
			// The image URL is built from the current height, width and public id; when it is null
			// or blank, no load is started and only the spinner is hidden.
			String  image_url = AppUtils.makeCloudinaryImageUrl(finalHeight, finalWidth, model.image_public_id);
			if (image_url != null && image_url.trim().length() > 0) {
				// The placeholder shows while Picasso loads, and both callbacks hide the spinner,
				// so it disappears whether the load succeeds or fails.
				Picasso.with(mContext)
						.load(image_url)
						.fit()
						.placeholder(
								mContext.getResources().getDrawable(
										R.drawable.bigplaceholder))
						.into(holder.thumbnailIV, new Callback() {
							@Override
							public void onSuccess() {
								holder.thumbnailProgressBar.setVisibility(View.GONE);
							}
							@Override
							public void onError() {
								holder.thumbnailProgressBar.setVisibility(View.GONE);
							}
						});
			}
			else {
				holder.thumbnailProgressBar.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any exception thrown while binding is printed, and the row keeps whatever was set
			// before the failure.
			e.printStackTrace();
		}
		// The spinner is hidden again after the try block, so it is gone once binding returns,
		// even if an exception was caught or the Picasso callback has not yet run.
		holder.thumbnailProgressBar.setVisibility(View.GONE);
		// returns the view for the current row
		return convertView;
	}

	/**
	 * Caches the views looked up once per inflated row for reuse on later binds.
	 */
	public static class ViewHolder {
		public TextView showTitle;
		public ImageView thumbnailIV;
		public ImageView paidIV;
		public TextView tvPassedDuration;
		public TextView tv_count;
		public TextView availabilityTypeTv;
		public ProgressBar showProgress;
		public ProgressBar thumbnailProgressBar;
		public NetworkImageView channelThumbnail;
		public TextView tvEndTime;
		public TextView tvAddPlaylist;
		public TextView tvExclusive;
		public ImageView iv_menu;
		public ProgressBar progressBar;
	}

}
