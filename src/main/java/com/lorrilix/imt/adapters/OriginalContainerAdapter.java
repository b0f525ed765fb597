/*
 * Builds one fragment per MenuTabModel tab. The tab's type picks the fragment class, and each
 * recognised page gets arguments marking it as opened from the Originals section. Page titles come
 * from show_type while the choice rests on type, so the two fields can differ.
 */
package com.lorrilix.imt.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorrilix.imt.fragments.LiveTvFragment;
import com.lorrilix.imt.fragments.MobisodesFragment;
import com.lorrilix.imt.fragments.MoviesFragment;
import com.lorrilix.imt.fragments.SpotlightContentFragment;
import com.lorrilix.imt.fragments.TvShowsFragment;
import com.lorrilix.imt.fragments.UnderDevelopmentFragment;
import com.lorrilix.imt.fragments.VODFragment;
import com.lorrilix.imt.models.MenuTabModel;

import java.util.List;

/** Pager of the Originals section: one page per menu tab, chosen by the tab's type. */
public class OriginalContainerAdapter extends FragmentPagerAdapter {
    private List<MenuTabModel> titles;

    public OriginalContainerAdapter(FragmentManager fm, List<MenuTabModel> titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position).show_type;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        MenuTabModel tab = titles.get(position);
        // Lower-casing makes the match case-insensitive, so "Live TV" and "LIVETV" both pick
        // LiveTvFragment.
        String type = tab.type.toLowerCase();
        Fragment fragment;
        Bundle bundle = new Bundle();
        if (type.equals("live tv") || type.equals("livetv")) {
            fragment = new LiveTvFragment();
        } else if (type.equals("movies") || type.equals("movie")) {
            fragment = new MoviesFragment();
        } else if (type.equals("tv shows") || type.equals("tvshows")) {
            fragment = new TvShowsFragment();
        } else if (type.equals("vod")) {
            fragment = new VODFragment(tab.menu_name, tab.menu_id);
        } else if (type.equals("mobisodes") || type.equals("mobisode")) {
            fragment = new MobisodesFragment();
        } else if (type.equals("spotlight")) {
            fragment = new SpotlightContentFragment(tab.menu_id);
        } else {
            // Unrecognised types return at once, so this fragment gets no arguments at all.
            return new UnderDevelopmentFragment();
        }
        // VODFragment receives its menu id through its constructor, so only the other types get it
        // as header_tab_filter.
        if (!(fragment instanceof VODFragment)) {
            bundle.putString("header_tab_filter", tab.menu_id);
        }
        // Every recognised page is tagged "original" in both type and from.
        bundle.putString("type", "original");
        bundle.putString("from", "original");
        fragment.setArguments(bundle);
        return fragment;
    }
}
