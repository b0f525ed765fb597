/*
 * Shows a list screen with a progress bar and an empty-state text, and lets callers switch between
 * the three. onCreateView only inflates the layout into mView and looks up the views. The show and
 * hide methods therefore must not be called before it.
 */
package com.lorrilix.imt.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrilix.imt.R;

public class NoSubcategoryListFragment extends BaseFragment {

    SwipeRefreshLayout swipeRefreshLayout;
    TextView emptyText;
    RelativeLayout prarenLayout;
    ListView mlistView;
    ProgressBar bar;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.no_subcategory_fragment_list, container,false);
        mlistView = (ListView) mView.findViewById(R.id.listView);
        bar = (ProgressBar) mView.findViewById(R.id.bar);
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_layout);
        prarenLayout = (RelativeLayout) mView.findViewById(R.id.rl_parent);
        emptyText = (TextView) mView.findViewById(R.id.emptyText);
        return mView;
    }

    /**
     * Hides both the list and the empty text, so only the spinner shows while loading.
     */
    public void showProgress() {
        mlistView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        bar.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses between the list and the message. If isEmpty is true, emptyText shows emptyMessage
     * and the list is hidden. If false, the list shows, though the text is still set on the hidden
     * label.
     */
    public void hideProgress(boolean isEmpty, String emptyMessage) {
        mlistView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        emptyText.setText(emptyMessage);
        bar.setVisibility(View.GONE);
    }

    /**
     * Shows the list without touching emptyText, so an empty message left visible by
     * hideProgress(true, ...) stays on screen.
     */
    public void hideProgress() {
        mlistView.setVisibility(View.VISIBLE);
        bar.setVisibility(View.GONE);

    }
}
