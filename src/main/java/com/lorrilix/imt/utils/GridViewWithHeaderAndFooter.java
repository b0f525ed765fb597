/*
 * Adds full-width header rows above a GridView's items by wrapping the given adapter. Each header
 * is placed in a FullWidthLayout and takes a whole row: its first cell shows the header, and the
 * other cells are invisible spacers of the same height. Item clicks are moved back by the number
 * of header cells, so listeners see positions in the wrapped adapter. The column count used for
 * this layout is stored in the adapter and updated in onMeasure, and the click mapping reads the
 * same count.
 */
package com.lorrilix.imt.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with full-width header rows above its items; item clicks report adapter positions.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Holds the FullWidthLayout wrappers, not the views passed in.
     */
    private final List<View> headerViews = new ArrayList<>();
    private HeaderAdapter headerAdapter;

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        FullWidthLayout container = new FullWidthLayout(getContext());
        container.addView(view);
        headerViews.add(container);
        // Headers added after setAdapter trigger a relayout; before that, the adapter created
        // later counts them.
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wrapping the adapter keeps header cells ahead of the items; getAdapter therefore returns
        // the wrapper.
        headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With 3 columns and 2 headers, positions 0 to 5 are header cells, so position 6
                // reports item 0. Header cells and positions past the items are not reported; the
                // id passed on is the one the grid gives for the clicked position.
                int itemPosition = position - headerCellCount();
                if (headerAdapter != null && itemPosition >= 0 && itemPosition < headerAdapter.wrapped.getCount()) {
                    listener.onItemClick(parent, view, itemPosition, id);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Column counts can change once the grid measures its width, for example with auto-fit;
        // the header rows are rebuilt so each header still fills a whole row.
        if (headerAdapter != null && headerAdapter.columns != columns()) {
            headerAdapter.columns = columns();
            headerAdapter.notifyDataSetChanged();
        }
    }

    private int columns() {
        // Keeps the count at least 1, so the division and remainder by columns in getView are
        // always defined.
        return Math.max(1, getNumColumns());
    }

    private int headerCellCount() {
        // Uses the adapter's stored count when there is one, so clicks map with the same layout
        // that is shown.
        return headerViews.size() * (headerAdapter == null ? columns() : headerAdapter.columns);
    }

    /** Lays out a header across the whole grid width, not just its first column. */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's own width minus padding, so the header spans all columns; before the grid
            // is measured, the width is 0 and the given spec is kept.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Puts each header in the first cell of its own row, with empty cells of the same height after it. */
    private class HeaderAdapter extends BaseAdapter {

        final ListAdapter wrapped;
        /**
         * The column count the header rows are laid out for; onMeasure refreshes it.
         */
        int columns = columns();

        HeaderAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
            // Changes in the wrapped adapter are passed on, so the grid refreshes when its items
            // change.
            wrapped.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            // Each header takes one full row of cells before the items: 2 headers in 3 columns
            // plus 10 items gives 16.
            return headerViews.size() * columns + wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            int item = position - headerViews.size() * columns;
            return item >= 0 ? wrapped.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            int item = position - headerViews.size() * columns;
            return item >= 0 ? wrapped.getItemId(item) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the grid ask isEnabled for each position, so header cells are
            // not selectable.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int item = position - headerViews.size() * columns;
            return item >= 0 && wrapped.isEnabled(item);
        }

        @Override
        public int getViewTypeCount() {
            return wrapped.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int item = position - headerViews.size() * columns;
            // Header cells use IGNORE_ITEM_VIEW_TYPE, so the grid does not recycle them into item
            // views.
            return item >= 0 ? wrapped.getItemViewType(item) : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public boolean hasStableIds() {
            return wrapped.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int item = position - headerViews.size() * columns;
            if (item >= 0) {
                return wrapped.getView(item, convertView, parent);
            }
            // Position divided by columns gives the header's row; with 3 columns, positions 3, 4
            // and 5 belong to header 1.
            final View header = headerViews.get(position / columns);
            if (position % columns == 0) {
                // The same header view is returned each time; it is never built from convertView.
                return header;
            }
            View spacer = new View(parent.getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // A spacer copies the header's measured height so its row lines up with the
                    // header.
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
                }
            };
            spacer.setVisibility(INVISIBLE);
            return spacer;
        }
    }
}
