/*
 * Pages through the user's playlists, one FragmentPlayList per page, each with the playlist id
 * passed in its arguments under "id". It also tracks which page fragments are live in
 * registeredFragments, so callers can reach the fragment at a position through
 * getRegisteredFragment.
 */
package com.lorrilix.imt.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.lorrilix.imt.fragments.FragmentPlayList;
import com.lorrilix.imt.models.PlayListModel;

import java.util.List;

/**
 * One FragmentPlayList page per user playlist.
 */
public class MyPlayListContainerAdapter extends FragmentPagerAdapter {
    private List<PlayListModel> playLists;
    /**
     * Maps a position to its live fragment. It is filled in instantiateItem and cleared in
     * destroyItem, so a lookup returns null for pages that are not currently created.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public MyPlayListContainerAdapter(FragmentManager fm, List<PlayListModel> playLists) {
        super(fm);
        this.playLists = playLists;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super can return a fragment the FragmentManager already holds instead of calling
        // getItem, so registering here also covers restored pages.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    /** Keyed by playlist, so a reloaded list never reuses another playlist's page. */
    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter builds fragment tags from this id. A null _id becomes the string
        // "null" rather than failing.
        return String.valueOf(playLists.get(position)._id).hashCode();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return playLists.get(position).getName();
    }

    @Override
    public int getCount() {
        return playLists.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new FragmentPlayList();
        Bundle bundle = new Bundle();
        bundle.putString("id", playLists.get(position)._id);
        fragment.setArguments(bundle);
        return fragment;
    }
}
