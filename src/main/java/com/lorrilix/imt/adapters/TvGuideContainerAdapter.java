/*
 * Two kinds of page for the TV Guide pager; the page titles and the page count come from the given
 * array.
 */
package com.lorrilix.imt.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorrilix.imt.fragments.AllChannelFragment;
import com.lorrilix.imt.fragments.ChannelCategoryFragment;

/**
 * TV Guide pages: 0 channels by category, 1 all channels with their now/next shows.
 */
public class TvGuideContainerAdapter extends FragmentPagerAdapter {

    private String[] titles;

    public TvGuideContainerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Only position 0 gets the category page. Every later position gets an AllChannelFragment,
        // so three titles would give two such pages.
        if (position == 0) {
            return new ChannelCategoryFragment();
        }
        return new AllChannelFragment();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
