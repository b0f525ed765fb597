/*
 * Supplies one pager page per menu tab, using the tab's show_type as the page title and its type
 * to choose which content fragment to build. Instantiated fragments are recorded by position in a
 * sparse array, added in instantiateItem and removed in destroyItem. getRegisteredFragment
 * therefore returns the live page, or null for a position not currently instantiated. Any type
 * that matches none of the known names gets a placeholder page.
 */
package com.lorrilix.imt.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.lorrilix.imt.fragments.LiveTvFragment;
import com.lorrilix.imt.fragments.MobisodesFragment;
import com.lorrilix.imt.fragments.MoviesFragment;
import com.lorrilix.imt.fragments.SpotlightContentFragment;
import com.lorrilix.imt.fragments.TvShowsFragment;
import com.lorrilix.imt.fragments.UnderDevelopmentFragment;
import com.lorrilix.imt.fragments.VODFragment;
import com.lorrilix.imt.models.MenuTabModel;

import java.util.List;

public class ExclusiveContainerAdapter extends FragmentPagerAdapter {
    private List<MenuTabModel> titles;

    /**
     * Maps each position to the fragment currently held by the pager; the two overrides below keep
     * it in step.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public ExclusiveContainerAdapter(FragmentManager fm, List<MenuTabModel> titles) {
        super(fm);

        this.titles         = titles;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The base class reuses a fragment the FragmentManager already holds for this position and
        // calls getItem only when none exists, so the recorded instance is the one in use.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropped when the pager releases the page, so lookups for that position return null until
        // it is instantiated again.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from show_type while getItem switches on type, so the two fields are read
        // independently.
        return titles.get(position).show_type;
    }


    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {

        // Types are matched case-insensitively against fixed names. An unrecognised type gets
        // UnderDevelopmentFragment.
        Fragment fragment               = null;
        Bundle   bundle;

        // The type must be non-null, since equalsIgnoreCase is called on it. "LiveTV" matches
        // "livetv" and "Live TV" matches "live tv", but "live-tv" matches neither and falls
        // through to the placeholder page.
        if(titles.get(position).type.equalsIgnoreCase("live tv") || titles.get(position).type.equalsIgnoreCase("livetv")){

            bundle   = new Bundle();
            // header_tab_filter carries the tab's menu id, and type and from are both "exclusive";
            // the movies, TV shows, mobisodes and spotlight branches use the same three keys.
            bundle.putString("header_tab_filter", titles.get(position).menu_id);
            bundle.putString("type","exclusive");
            bundle.putString("from","exclusive");
            fragment = new LiveTvFragment();
            fragment.setArguments(bundle);

        }else if(titles.get(position).type.equalsIgnoreCase("movies") || titles.get(position).type.equalsIgnoreCase("movie")){

            bundle   = new Bundle();
            bundle.putString("header_tab_filter", titles.get(position).menu_id);
            bundle.putString("type","exclusive");
            bundle.putString("from","exclusive");
            fragment = new MoviesFragment();
            fragment.setArguments(bundle);

        }else if(titles.get(position).type.equalsIgnoreCase("tv shows") || titles.get(position).type.equalsIgnoreCase("tvshows")){

            bundle   = new Bundle();
            bundle.putString("header_tab_filter", titles.get(position).menu_id);
            bundle.putString("type","exclusive");
            bundle.putString("from","exclusive");
            fragment = new TvShowsFragment();
            fragment.setArguments(bundle);

        }else if(titles.get(position).type.equalsIgnoreCase("vod")){
            bundle   = new Bundle();
            bundle.putString("type","exclusive");
            bundle.putString("from","exclusive");
            // VOD gets the menu name and id through its constructor and no header_tab_filter
            // argument.
            fragment = new VODFragment(titles.get(position).menu_name,titles.get(position).menu_id);
            fragment.setArguments(bundle);

        }else if(titles.get(position).type.equalsIgnoreCase("mobisodes")){
            bundle   = new Bundle();
            bundle.putString("header_tab_filter", titles.get(position).menu_id);
            bundle.putString("type","exclusive");
            bundle.putString("from","exclusive");
            fragment = new MobisodesFragment();
            fragment.setArguments(bundle);

        }else if(titles.get(position).type.equalsIgnoreCase("mobisode")){
            // The singular "mobisode" builds the same fragment with the same arguments as
            // "mobisodes".
            bundle   = new Bundle();
            bundle.putString("header_tab_filter", titles.get(position).menu_id);
            bundle.putString("type","exclusive");
            bundle.putString("from","exclusive");
            fragment = new MobisodesFragment();
            fragment.setArguments(bundle);

        }else if(titles.get(position).type.equalsIgnoreCase("spotlight")){

            bundle   = new Bundle();
            bundle.putString("header_tab_filter", titles.get(position).menu_id);
            bundle.putString("type","exclusive");
            bundle.putString("from","exclusive");
            // Spotlight receives the menu id both through its constructor and in the bundle.
            fragment = new SpotlightContentFragment(titles.get(position).menu_id);
            fragment.setArguments(bundle);
        }

        // Null here means no branch matched.
        return fragment != null ? fragment : new UnderDevelopmentFragment();
    }


}
