/*
 * Requests the "exclusive" menu tabs from LIVE_TV_TABS and, when at least one tab comes back,
 * fills the pager with an ExclusiveContainerAdapter and links the tab strip to it. onCreateView
 * also sets up MainActivity's chrome: it hides the dropdown, colours the status bar and toolbar,
 * shows the bottom tabs and filter icon, and sets the title. hitFilterService is public so it can
 * be run again later, and each run also tells MainActivity whether an exclusive filter is active.
 * Error codes 220 and 201 restart at SplashActivity; every other failure shows the empty state.
 */
package com.lorrilix.imt.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.activities.SplashActivity;
import com.lorrilix.imt.adapters.ExclusiveContainerAdapter;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.AssetMenuTabsModel;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.lorrilix.imt.utils.MyViewPager;
import com.lorrilix.imt.utils.PagerSlidingTabStrip;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Home: a pager of the exclusive content tabs, the twin of OriginalFragment.
 */
public class HomeFragment extends BasePagerFragment implements ApiResponseListener {

    private Activity activity;
    private ProgressBar bar;
    private TextView empty_state_text;
    private LinearLayout lin_empty_state;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exclusive_container, container, false);
        // activity is taken here because hitFilterService, called at the end of this method, needs
        // it.
        activity = getActivity();
        bar = (ProgressBar) view.findViewById(R.id.pbar);
        pager = (MyViewPager) view.findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        empty_state_text = (TextView) view.findViewById(R.id.empty_text);
        lin_empty_state = (LinearLayout) view.findViewById(R.id.empty_state);

        // The host must be MainActivity for these calls.
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.hideScreenDropdown();
        mainActivity.drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
        mainActivity.toolbar.setBackgroundColor(getResources().getColor(R.color.tab_home));
        mainActivity.showBottomTab();
        mainActivity.filterIcon(true);
        setFragmentTitle();
        // Runs after every view is bound, because onResponse and onError use the pager, tabs and
        // empty-state views.
        hitFilterService();
        return view;
    }

    public void setFragmentTitle() {
        ((MainActivity) activity).setScreenTitle(getString(R.string.exclusive));
    }

    /** Requests the tabs again with the stored exclusive filters. */
    public void hitFilterService() {
        bar.setVisibility(View.VISIBLE);
        String language_ids = AppSharedPrefrence.getString(activity, "exclusivelanguage");
        String genre_ids = AppSharedPrefrence.getString(activity, "exclusivegenre");
        ((MainActivity) activity).isFilterApplied(language_ids.trim().length() > 5 || genre_ids.trim().length() > 5);

        Map<String, String> params = new HashMap<>();
        // The stored language and genre ids only set the filter flag above; they are not put into
        // these params.
        params.put("content_type", "exclusive");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LIVE_TV_TABS.path, params, header, this, "Live_Tv_Menu", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // This guard protects against callbacks after detach or while the activity is closing.
        if (!isAdded() || activity.isFinishing())
            return;
        bar.setVisibility(View.GONE);
        try {
            AssetMenuTabsModel model = new ObjectMapper().readValue(response, AssetMenuTabsModel.class);
            if (model.error_code == 220 || model.error_code == 201) {
                AppSharedPrefrence.clearAllPrefs(activity);
                startActivity(new Intent(activity, SplashActivity.class));
                activity.finish();
            } else if (model.error_code == 200 && model.result.size() > 0) {
                lin_empty_state.setVisibility(View.GONE);
                tabs.setVisibility(View.VISIBLE);
                pager.setAdapter(new ExclusiveContainerAdapter(getChildFragmentManager(), model.result));
                // The offscreen limit is half the tab count rounded down. For example, 5 tabs give
                // 2. A single tab gives 0, which ViewPager raises to its default of 1.
                pager.setOffscreenPageLimit(model.result.size() / 2);
                tabs.setViewPager(pager);
            } else {
                // Any other code reuses onError to show the empty state.
                onError(null, requestCode);
            }
        } catch (IOException e) {
            onError(null, requestCode);
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        // onResponse also calls this directly, so the same guard covers both paths.
        if (!isAdded() || activity.isFinishing())
            return;
        bar.setVisibility(View.GONE);
        lin_empty_state.setVisibility(View.VISIBLE);
        // The error text passed in is ignored; the message is always the generic nothing string.
        empty_state_text.setText(getString(R.string.nothing));
    }
}
