package com.lorrilix.imt.fragments;

import android.support.v4.app.Fragment;

import com.lorrilix.imt.utils.MyViewPager;
import com.lorrilix.imt.utils.PagerSlidingTabStrip;

/**
 * Base of the tabbed sections; subclasses bind pager and tabs from their own layout.
 */
public class BasePagerFragment extends Fragment {

    protected MyViewPager pager;
    protected PagerSlidingTabStrip tabs;
}
