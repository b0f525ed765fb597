/*
 * Lists DateModel entries in a spinner. The caller's layout is inflated for both the closed view
 * and the drop-down rows, and each row's tv_category_item text is filled in.
 */
package com.lorrilix.imt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.models.DateModel;

import java.util.List;

/**
 * Catch-up date chooser rows: each date's display text (its basic date when none is given).
 */
public class CatchupDateSpinnerAdapter extends ArrayAdapter<DateModel> {

    /**
     * Row layout id from the constructor; the layout must contain a TextView with id
     * tv_category_item.
     */
    private int layout;

    /**
     * selected is not used (FragmentsCatchUpMenu passes null).
     */
    public CatchupDateSpinnerAdapter(Context context, int layout, List<DateModel> dates, String selected) {
        super(context, layout, dates);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        DateModel date = getItem(position);
        // A null display_date falls back to getBasicDate(); an empty string is still shown as it
        // is.
        String text = date.display_date != null ? date.display_date : date.getBasicDate();
        ((TextView) convertView.findViewById(R.id.tv_category_item)).setText(text);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down uses the same row as the closed spinner, so both look alike.
        return getView(position, convertView, parent);
    }
}
