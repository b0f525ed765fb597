/*
 * Inflates base_list_fragment and keeps its parent layout, refresh layout, list, progress bar and
 * empty-state views in protected fields. Subclasses fill and toggle these views.
 */
package com.lorrilix.imt.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrilix.imt.R;

/**
 * Base of the paged list screens: inflates the list, pull-to-refresh, progress bar and empty state.
 */
public class BaseListFragment extends Fragment {

    protected RelativeLayout prarenLayout;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ListView mlistView;
    protected ProgressBar bar;
    protected LinearLayout lin_empty_state;
    protected TextView empty_state_text;
    /**
     * Starts false, and this class never changes it.
     */
    protected boolean isPullToRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.base_list_fragment, container, false);
        // These fields stay null until onCreateView runs, so subclasses must call
        // super.onCreateView before using them.
        prarenLayout = (RelativeLayout) view.findViewById(R.id.rl_parent);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mlistView = (ListView) view.findViewById(R.id.listView);
        bar = (ProgressBar) view.findViewById(R.id.bar);
        lin_empty_state = (LinearLayout) view.findViewById(R.id.empty_state);
        empty_state_text = (TextView) view.findViewById(R.id.empty_text);
        return view;
    }
}
