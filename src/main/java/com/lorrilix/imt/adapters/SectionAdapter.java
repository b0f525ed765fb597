/*
 * Shows sections of items as ListView rows, each row holding a fixed number of cells. Subclasses
 * supply the counts, headers, item lookup and cell binding. getView maps a list position to a
 * section and a row, shows the header only on the section's first row, and hides cells past the
 * section's end. Items are numbered flat across all sections.
 */
package com.lorrilix.imt.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrilix.imt.models.ChannelModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** ListView adapter showing each section as grid rows of cells, headed on its first row. */
public abstract class SectionAdapter extends BaseAdapter {

    /** Receives the item of a tapped cell. */
    public interface OnCellClickListener {
        void onCellClick(Object item);
    }

    protected List<String> SECTION_HEADER;
    protected HashMap<String, ArrayList<ChannelModel>> SECTION_ITEMS;
    private LayoutInflater inflater;
    private int rowLayoutID;
    private int headerID;
    private int itemHolderID;
    private int columns;
    private OnCellClickListener cellClickListener;

    /**
     * columns is the count of item-holder cells used per row.
     */
    public SectionAdapter(List<String> header, HashMap<String, ArrayList<ChannelModel>> items, LayoutInflater inflater, int rowLayoutID, int headerID, int itemHolderID, int columns) {
        SECTION_HEADER = header;
        SECTION_ITEMS = items;
        this.inflater = inflater;
        this.rowLayoutID = rowLayoutID;
        this.headerID = headerID;
        this.itemHolderID = itemHolderID;
        this.columns = columns;
    }

    protected abstract int getDataCount();

    protected abstract int getSectionsCount();

    protected abstract int getCountInSection(int section);

    protected abstract int getTypeFor(int position);

    protected abstract String getHeaderForSection(int section);

    protected abstract void bindView(View cell, int position);

    public void setOnCellClickListener(OnCellClickListener listener) {
        cellClickListener = listener;
    }

    /**
     * Ceiling division: 7 items in 3 columns give (7 + 2) / 3 = 3 rows, and an empty section gives
     * 0 rows.
     */
    private int rowsIn(int section) {
        return (getCountInSection(section) + columns - 1) / columns;
    }

    @Override
    public int getCount() {
        // Returns no rows when columns is not positive, which also keeps rowsIn from dividing by
        // zero.
        if (columns <= 0 || getDataCount() == 0) {
            return 0;
        }
        int rows = 0;
        for (int s = 0; s < getSectionsCount(); s++) {
            rows += rowsIn(s);
        }
        return rows;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(rowLayoutID, parent, false);
        }
        int section = 0;
        int first = 0;
        // Subtracts each section's row count until position is a row inside one section, skipping
        // empty sections. With sections of 4 and 5 items in 3 columns, position 3 ends as row 1 of
        // section 1, with first = 4.
        while (position >= rowsIn(section)) {
            position -= rowsIn(section);
            first += getCountInSection(section);
            section++;
        }
        TextView header = (TextView) convertView.findViewById(headerID);
        header.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        header.setText(getHeaderForSection(section));
        ViewGroup holder = (ViewGroup) convertView.findViewById(itemHolderID);
        for (int c = 0; c < holder.getChildCount(); c++) {
            View cell = holder.getChildAt(c);
            // Continuing that example, cells 0 to 2 map to indexes 3, 4 and 5. Index 5 is past the
            // 5 items and is hidden, and the other two cells bind flat items 7 and 8.
            int index = position * columns + c;
            if (c >= columns || index >= getCountInSection(section)) {
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            final int flat = first + index;
            bindView(cell, flat);
            // The wrapper is set only when bindView already gave the cell a click listener. It
            // replaces that listener with one that reports getItem(flat).
            if (cellClickListener != null && cell.hasOnClickListeners()) {
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cellClickListener.onCellClick(getItem(flat));
                    }
                });
            }
        }
        return convertView;
    }
}
