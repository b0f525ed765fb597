/*
 * Feeds a list or grid with rows of MoviesModel items taken from a MoviesContentModel. The count
 * and the items are read from the model's result list on every call, so changes to that list show
 * after notifyDataSetChanged. Each row shows the item's name and loads a Cloudinary thumbnail with
 * Picasso, or shows a placeholder when no URL can be built.
 */
package com.lorrilix.imt.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.models.MoviesContentModel;
import com.lorrilix.imt.models.MoviesModel;
import com.lorrilix.imt.utils.AppUtils;
import com.squareup.picasso.Picasso;

/** Rows of playable items (mobisodes, movies): thumbnail and name, read live from the model. */
public class MobisodesOptionsItemsAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater;
    MoviesContentModel moviesContentModel;

    public MobisodesOptionsItemsAdapter(Context mContext, MoviesContentModel moviesContentModel, Fragment fragment, String type) {
        this.mContext = mContext;
        this.moviesContentModel = moviesContentModel;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return moviesContentModel.getResult().size();
    }

    @Override
    public MoviesModel getItem(int position) {
        return moviesContentModel.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows are used as they are, because both the title and the thumbnail are set
        // again below and nothing stale stays.
        if (view == null) {
            view = inflater.inflate(R.layout.row_mobisode_content, parent, false);
        }
        MoviesModel model = getItem(position);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        ((TextView) view.findViewById(R.id.tv_title)).setText(model.name);
        // The thumbnail URL is built for a 90dp by 160dp box, converted to pixels for this
        // screen's density.
        String imageUrl = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(mContext, 90), AppUtils.dpToPx(mContext, 160), model.image_public_id);
        if (imageUrl != null) {
            // fit() scales the download to the ImageView's measured size, and the placeholder
            // shows until it arrives.
            Picasso.with(mContext).load(imageUrl).fit().placeholder(R.drawable.bigplaceholder).into(thumbnail);
        } else {
            thumbnail.setImageResource(R.drawable.bigplaceholder);
        }
        return view;
    }
}
