/*
 * Builds a horizontally scrolling row of text tabs from a ViewPager's adapter and keeps it in step
 * with the pager. setViewPager must be called first: it hooks an adapter observer that rebuilds
 * the tabs and a page listener that records the page position and scroll offset. Those two fields
 * drive both the strip's own scroll, which keeps the current tab centred, and onDraw, which slides
 * the indicator bar between neighbouring tabs. Tab colours, boldness and the optional fill are
 * reapplied from the pager's current item by updateTabStyles whenever the selection or a style
 * setting changes.
 */
package com.lorrilix.imt.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs, one per pager page titled by getPageTitle, with an indicator under the current page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public boolean hasChild;

    /**
     * Single horizontal child of the scroll view, holding one TextView per page in page order, so
     * a child's index equals its page index.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager pager;
    /**
     * Page at the left edge of the pager's current scroll, and below it the fraction, from 0 to 1,
     * scrolled toward the next page; both are read by onDraw.
     */
    private int currentPosition;
    private float currentOffset;
    private boolean restrictTabClick;
    private boolean filledSelectedTab;
    private int textColor = Color.LTGRAY;
    private int selectedTextColor = Color.WHITE;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the container to the strip's width when the tabs are narrower,
        // so the weighted tabs can share the spare space.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default; without this the indicator would never be painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = AppUtils.dpToPx(context, 3);
        tabPadding = AppUtils.dpToPx(context, 16);
        indicatorPaint.setColor(selectedTextColor);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // The pager must already have its adapter, since it is dereferenced here; the observer
        // rebuilds every tab when the adapter's data changes.
        viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called repeatedly during a swipe; storing the offset and invalidating lets
                // onDraw move the indicator in step with the pages.
                currentPosition = position;
                currentOffset = positionOffset;
                scrollToTab(position, positionOffset);
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Offset reset so the indicator rests fully on the selected tab.
                currentOffset = 0f;
                updateTabStyles(true);
            }
        });
        // Seeds the indicator position before the first scroll callback arrives.
        currentPosition = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Rebuilt from scratch, dropping every old tab and its click listener; pager must already
        // be set, as it is read unchecked below.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each tab's click listener targets its own page.
            final int position = i;
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            // A null title gives an empty tab instead of a failure; titles are upper-cased with
            // the default locale.
            tab.setText(title == null ? "" : title.toString().toUpperCase());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time, so isRestrictTabClick takes effect on existing tabs
                    // without a rebuild.
                    if (!restrictTabClick) {
                        pager.setCurrentItem(position);
                    }
                }
            });
            // Width weight 1 splits any spare width evenly between the tabs once fill viewport
            // stretches the container.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabStyles(true);
    }

    /** Colours the tabs; with highlightSelected the current tab is shown bold in the selected colour. */
    public void updateTabStyles(boolean highlightSelected) {
        // Uses the pager's current item rather than currentPosition, so mid-swipe offsets do not
        // change which tab is styled; before setViewPager, tab 0 counts as current.
        int current = pager == null ? 0 : pager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // With highlightSelected false every tab gets the plain colour and normal weight.
            boolean selected = highlightSelected && i == current;
            tab.setTextColor(selected ? selectedTextColor : textColor);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            // The fill is applied only after changeBackGroundColor has been called; otherwise
            // every tab background is transparent.
            tab.setBackgroundColor(selected && filledSelectedTab ? 0x33FFFFFF : Color.TRANSPARENT);
        }
        invalidate();
    }

    /** When true, tab clicks do not change the page. */
    public void isRestrictTabClick(boolean restrict) {
        restrictTabClick = restrict;
    }

    public void setTextColor(int color) {
        // Only unselected tabs use this colour; the selected colour and the indicator paint stay
        // as they are.
        textColor = color;
        updateTabStyles(true);
    }

    /** Gives the selected tab a highlighted background as well as the indicator. */
    public void changeBackGroundColor() {
        // No method sets this back to false, so the fill stays for the strip's lifetime.
        filledSelectedTab = true;
        updateTabStyles(true);
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab, shifted by the part of its width already swiped past: left 300,
            // width 100, offset 0.5 and strip width 400 give 300 + 50 - 150 = 200.
            int target = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
            // Negative targets, as for the first tabs, are clamped to the start.
            scrollTo(Math.max(0, target), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        // With no tab at currentPosition, for example before the tabs are built, nothing is drawn.
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Moves both edges toward the next tab's: current tab 0 to 100, next 100 to 250 and offset
        // 0.4 give an indicator from 40 to 160.
        if (next != null && currentOffset > 0f) {
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        // Drawn along the bottom edge of the strip, indicatorHeight pixels tall.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
