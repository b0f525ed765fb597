/*
 * Gives a ListView or GridView a fixed height equal to the sum of its measured rows, so a
 * container that scrolls it as a whole shows every row. Each item view is built fresh from the
 * adapter with no convert view, measured with an unbounded height, and the total plus spacing and
 * vertical padding is written into the view's LayoutParams. A missing adapter leaves the view
 * unchanged; all sizes are in pixels.
 */
package com.lorrilix.imt.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a list or grid placed inside a scrolling container so that all its rows show.
 */
public class ScrollHelper {

    public static void getListViewSize(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = widthSpec(listView);
        int total = 0;
        // Every row is inflated anew on each call, so the cost grows with the adapter's count.
        for (int i = 0; i < adapter.getCount(); i++) {
            total += rowHeight(adapter.getView(i, null, listView), widthSpec);
        }
        // Dividers sit only between rows: 5 rows with a 2 px divider add 8 px, and an empty
        // adapter adds none.
        total += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        setHeight(listView, total + listView.getPaddingTop() + listView.getPaddingBottom());
    }

    /** Sizes the grid to its rows; each row is at least minRowHeightDp high. */
    public static void setGridViewSize(GridView gridView, int numColumns, int minRowHeightDp) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null || numColumns <= 0) {
            return;
        }
        // Grid cells are measured without a width bound, not at their column's width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int minHeight = AppUtils.dpToPx(gridView.getContext(), minRowHeightDp);
        // Ceiling division: 7 items in 3 columns give 3 rows, the last holding only item 6.
        int rows = (adapter.getCount() + numColumns - 1) / numColumns;
        int total = 0;
        for (int row = 0; row < rows; row++) {
            // A row is as tall as its tallest cell, and never less than the dp minimum converted
            // to pixels.
            int height = minHeight;
            for (int i = row * numColumns; i < Math.min(adapter.getCount(), (row + 1) * numColumns); i++) {
                height = Math.max(height, rowHeight(adapter.getView(i, null, gridView), widthSpec));
            }
            total += height;
        }
        total += gridView.getVerticalSpacing() * Math.max(0, rows - 1);
        setHeight(gridView, total + gridView.getPaddingTop() + gridView.getPaddingBottom());
    }

    private static int widthSpec(View view) {
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        // Before the first layout the width is 0, so rows are then measured at their own preferred
        // width.
        return width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    private static int rowHeight(View item, int widthSpec) {
        // Views inflated without a parent can lack LayoutParams; a match-parent, wrap-content
        // default is set before measuring.
        if (item.getLayoutParams() == null) {
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return item.getMeasuredHeight();
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Creates params when the view has none; either way the height is set and a new layout is
        // requested.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        view.setLayoutParams(params);
        view.requestLayout();
    }
}
