/*
 * Builds the pages for one TV show. Each tab title is compared with the entries of
 * R.array.episode_menu_tab to pick an episode, popular or season fragment. All of them wrap the
 * same TvShowModel and get type "episodes".
 */
package com.lorrilix.imt.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorrilix.imt.R;
import com.lorrilix.imt.application.NexgTvApplication;
import com.lorrilix.imt.fragments.TvShowEpisodeFragment;
import com.lorrilix.imt.fragments.TvShowPopularFragment;
import com.lorrilix.imt.fragments.TvShowSeasonFragment;
import com.lorrilix.imt.models.TvShowModel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A show's tabs, chosen by tab title: R.array.episode_menu_tab [0] episodes, [1] popular, [2] seasons.
 */
public class TvShowsEpisodeContainerAdapter extends FragmentPagerAdapter {

    private List<String> menuList;
    private TvShowModel model;

    /**
     * Duplicate titles are dropped and first-seen order is kept, so titles A, B, A become two
     * tabs, A then B.
     */
    public TvShowsEpisodeContainerAdapter(FragmentManager fm, List<String> menuList, TvShowModel model) {
        super(fm);
        // Each tab title is kept once.
        this.menuList = new ArrayList<>(new LinkedHashSet<>(menuList));
        this.model = model;
    }

    @Override
    public Fragment getItem(int position) {
        // The array is read from the application's resources on every call, and it needs at least
        // two entries for the comparisons below.
        String[] list = NexgTvApplication.getInstance().getResources().getStringArray(R.array.episode_menu_tab);
        String tab = menuList.get(position);
        Fragment fragment;
        if (tab.equals(list[0])) {
            fragment = new TvShowEpisodeFragment(model);
        } else if (tab.equals(list[1])) {
            fragment = new TvShowPopularFragment(model);
        } else {
            fragment = new TvShowSeasonFragment(model);
        }
        Bundle bundle = new Bundle();
        bundle.putString("type", "episodes");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return menuList.get(position);
    }
}
