/*
 * Creates one fragment per MenuTabModel, titled by menu_name. The tab's menu_fix_flag chooses
 * between the channel browser and a show list filtered by the tab's menu id.
 */
package com.lorrilix.imt.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorrilix.imt.fragments.ChannelFragment;
import com.lorrilix.imt.fragments.TvShowsFragment;
import com.lorrilix.imt.models.MenuTabModel;

import java.util.List;

/**
 * TV Shows tabs: the "Browse Channel" tab shows ChannelFragment, every other tab a TvShowsFragment.
 */
public class TvShowsContainerAdapter extends FragmentPagerAdapter {

    private List<MenuTabModel> menuList;

    public TvShowsContainerAdapter(FragmentManager fm, List<MenuTabModel> menuList) {
        super(fm);
        this.menuList = menuList;
    }

    @Override
    public Fragment getItem(int position) {
        MenuTabModel tab = menuList.get(position);
        // Case is ignored, so "browse channel" also matches; this page is created without
        // arguments.
        if (tab.menu_fix_flag.equalsIgnoreCase("Browse Channel")) {
            return new ChannelFragment();
        }
        Fragment fragment = new TvShowsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("header_tab_filter", tab.menu_id);
        // The flag itself becomes the type argument, and every show page is marked as coming from
        // "tvshow".
        bundle.putString("type", tab.menu_fix_flag);
        bundle.putString("from", "tvshow");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return menuList.get(position).menu_name;
    }
}
