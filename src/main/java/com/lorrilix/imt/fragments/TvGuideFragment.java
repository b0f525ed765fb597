/*
 * Builds a two-tab pager screen, "CATEGORY" and "ALL CHANNELS", and keeps the host MainActivity's
 * action bar and the application's screen-name stack in step with the tab being shown.
 * onCreateView inflates the layout, starts a new screen stack with the guide title, binds the
 * adapter and tab strip, and reports the first tab by hand. After that, the page listener updates
 * pos, the menus and the stack on each page change. Tab 0 hides the action bar menus, and any
 * other tab shows the filter icon. The two public lookup methods find the current child page by
 * its "android:switcher:<pager id>:<index>" tag, so they only act once that page exists.
 */
package com.lorrilix.imt.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.adapters.TvGuideContainerAdapter;
import com.lorrilix.imt.application.NexgTvApplication;
import com.lorrilix.imt.utils.GATracker;
import com.lorrilix.imt.utils.MyViewPager;
import com.lorrilix.imt.utils.PagerSlidingTabStrip;

public class TvGuideFragment extends BasePagerFragment {

    /**
     * ADAPTERS
     */
    private TvGuideContainerAdapter adapter;
    /**
     * Every menu call casts this to MainActivity, so the host must be a MainActivity.
     */
    private Activity activity;
    private View view;
    /**
     * Index of the page last reported by the pager listener; setFragmentTitle reads it, and it
     * starts at 0 because the first tab is shown first.
     */
    private int pos = 0;

    public TvGuideFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tv_guide, container, false);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pager = (MyViewPager) view.findViewById(R.id.pager);
        activity = getActivity();
        // Starts a fresh screen stack named by the guide title; the tab names added below go on
        // top of it.
        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.tv_guide));
        // Tracking failures are printed and ignored, so the view is still built and returned.
        try {
            GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
            GATracker.getInstance(activity).trackScreenEvent(getString(R.string.tv_guide), "Visit");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Order matters: index equals pager position, and onPageSelected uses titles[position] to
        // name the selected tab.
        final String[] titles = {
                "CATEGORY",
                "ALL CHANNELS"
        };
        adapter = new TvGuideContainerAdapter(getChildFragmentManager(), titles);
        // Converts 4 dp to pixels with the display density, e.g. density 2.0 gives 8 px; the cast
        // drops any fraction.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // With only two pages, a limit of 2 keeps both alive once they are built.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));
        // The first page appears without onPageSelected firing, so its name is added to the stack
        // here.
        NexgTvApplication.getInstance().addScreenNameToExistingGAStack("CATEGORY");
        try {
            GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
            GATracker.getInstance(activity).trackScreenEvent(NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {

            }

            // During a drag, position is the leftmost visible page, so pos and the menus can
            // change before a page settles; e.g. dragging from tab 1 toward tab 0 reports 0 at
            // once.
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pos = position;
                if (position == 0) {
                    ((MainActivity) activity).hideActionBarMenus();
                } else {
                    ((MainActivity) activity).filterIcon(true);
                }
            }

            public void onPageSelected(int position) {
                pos = position;
                tabs.updateTabStyles(true);
                if (position == 0) {
                    ((MainActivity) activity).hideActionBarMenus();
                } else {
                    ((MainActivity) activity).filterIcon(true);
                }
                // Removes the last entry, when the list is not empty, before the selected title is
                // added, so switching tabs swaps the tab entry instead of stacking one per switch.
                if (NexgTvApplication.getInstance().screensStrings.size() > 0) {
                    NexgTvApplication.getInstance().screensStrings.remove(NexgTvApplication.getInstance().screensStrings.size() - 1);
                }
                NexgTvApplication.getInstance().addScreenNameToExistingGAStack(titles[position]);
                try {
                    GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
                    GATracker.getInstance(activity).trackScreenEvent(NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    //shows or hides the action bar menus for the current page.
    public void setFragmentTitle() {
        // Same rule as the page listener, but driven only by the stored pos.
        if (pos == 0) {
            ((MainActivity) activity).hideActionBarMenus();
        } else {
            ((MainActivity) activity).filterIcon(true);
        }
    }


    /**
     * Does nothing unless the current page is already created and is an AllChannelFragment; the
     * activity parameter, not the field, is passed on.
     */
    public void hitFilterService(Activity activity) {
        Fragment fr = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
        if (fr != null) {
            if (fr instanceof AllChannelFragment) {
                ((AllChannelFragment) fr).hitWebservice(activity);
            }
        }
    }

    /**
     * Decides by the current page's type rather than by pos; when no page is found under the tag,
     * the menus are left as they are.
     */
    public void showOrHideFilterIcon() {
        Fragment fr = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
        if (fr != null) {
            if (fr instanceof AllChannelFragment) {
                ((MainActivity) activity).filterIcon(true);
            } else {
                ((MainActivity) activity).hideActionBarMenus();
            }
        }
    }

}
