/*
 * Uses the parent adapter's category tiles and adds a click handler that opens the tapped category
 * as movies from the given fragment.
 */
package com.lorrilix.imt.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.lorrilix.imt.fragments.MoviesFragment;
import com.lorrilix.imt.models.CategoriesModel;

/** Movie category tiles; a tap opens that category's movies. */
public class MovieCategoryGridViewAdapter extends VodCategoryContentItemsAdapter {
    private Fragment fragment;

    public MovieCategoryGridViewAdapter(Context context, CategoriesModel categoriesModel, Fragment fragment) {
        super(context, categoriesModel);
        this.fragment = fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The listener is replaced on every bind, so a recycled tile opens the category at its
        // current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoviesFragment.openCategory(fragment, getItem(position), "movie");
            }
        });
        return view;
    }
}
