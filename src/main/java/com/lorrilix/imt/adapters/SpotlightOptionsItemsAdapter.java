package com.lorrilix.imt.adapters;

import android.content.Context;

import com.lorrilix.imt.models.MoviesContentModel;

/** Grid cells of spotlight items; same cell as the mobisode rows. */
public class SpotlightOptionsItemsAdapter extends MobisodesOptionsItemsAdapter {

    public SpotlightOptionsItemsAdapter(Context mContext, MoviesContentModel moviesContentModel, String type) {
        super(mContext, moviesContentModel, null, type);
    }
}
