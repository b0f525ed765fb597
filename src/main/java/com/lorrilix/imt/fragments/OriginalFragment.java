/*
 * Shows the original-content section as a tab strip over a pager whose tabs come from a server
 * menu request. onCreateView wires the views and, when online, calls hitWebservice. The reply
 * arrives in onResponse, which parses it with Jackson and then does one of three things: it hands
 * the tab list to intViewPager, shows an empty-state message, or clears stored preferences and
 * restarts at SplashActivity. hitOriginalFilterService repeats the same request. Each tab change
 * pushes screen names onto the application's GA stack and sends them to GATracker.
 */
package com.lorrilix.imt.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.activities.SplashActivity;
import com.lorrilix.imt.adapters.OriginalContainerAdapter;
import com.lorrilix.imt.application.NexgTvApplication;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.AssetMenuTabsModel;
import com.lorrilix.imt.models.MenuTabModel;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.lorrilix.imt.utils.AppUtils;
import com.lorrilix.imt.utils.GATracker;
import com.lorrilix.imt.utils.MyViewPager;
import com.lorrilix.imt.utils.PagerSlidingTabStrip;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ApiResponseListener so ApiCall delivers the menu reply back to this fragment through
 * onResponse or onError.
 */
public class OriginalFragment extends BasePagerFragment implements ApiResponseListener {

    List<MenuTabModel> menuList = new ArrayList<>();
    private OriginalContainerAdapter adapter;
    AssetMenuTabsModel assetMenuTabsModel;
    private ObjectMapper objectMapper;
    /**
     * Reused on every request; put overwrites the same three keys, so repeated reloads don't grow
     * the map.
     */
    private HashMap<String, String> params = new HashMap<>();
    String[] list;

    private ProgressBar bar;
    TextView empty_state_text;
    LinearLayout lin_empty_state;
    private Activity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_exclusive_container, container, false);
        // Kept in a field because the request helpers and both API callbacks use it, including the
        // isFinishing check.
        activity = getActivity();

        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.original));
        // Analytics failures are caught and logged so they don't stop the view from being built.
        try {
            GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
            GATracker.getInstance(activity).trackScreenEvent(getString(R.string.original), "Visit");
        }catch (Exception ex){
            ex.printStackTrace();
        }
        NexgTvApplication.getInstance().clearChildList();
        updateActionBarUI();
        bar = (ProgressBar) view.findViewById(R.id.pbar);
        pager = (MyViewPager) view.findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        empty_state_text = (TextView) view.findViewById(R.id.empty_text);
        lin_empty_state = (LinearLayout) view.findViewById(R.id.empty_state);
        tabs.hasChild = false;

        ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.GONE);

        pager.setVisibility(View.VISIBLE);

        // Offline, no request is made: the empty state shows the no-connection text and the pager
        // stays empty until hitOriginalFilterService is called.
        if (AppUtils.isInternetOn(activity)) {
            bar.setVisibility(View.VISIBLE);
            hitWebservice();
        } else {
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.no_internet_connection));
        }
        return view;
    }

    private void hitWebservice() {
        bar.setVisibility(View.VISIBLE);
        String language_ids = AppSharedPrefrence.getString(activity, "originallanguage");
        String genre_ids = AppSharedPrefrence.getString(activity, "originalgenre");

        // More than five characters after trimming in either stored value marks a filter as
        // active; a six-character value does, an empty one does not. These stored values only set
        // this flag and are not added to params.
        if (language_ids.trim().length() > 5 || genre_ids.trim().length() > 5) {
            ((MainActivity) activity).isFilterApplied(true);
        } else {
            ((MainActivity) activity).isFilterApplied(false);
        }

        params.put("content_type", "original");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        // The session id stored under OTP_SESSION_ID is sent as the authorization header.
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        // The reply comes back through this fragment's onResponse or onError; request code 1 is
        // passed along but neither callback reads it.
        ApiCall
                .getInstance()
                .makeGetRequest(
                        activity,
                        ApiConstants.API_ADDRESS.LIVE_TV_TABS.path,
                        params,
                        header,
                        this,
                        "Live_Tv_Menu",
                        1);

    }

    /**
     * Acts only when the host is an AppCompatActivity, then sets MainActivity's toolbar colour,
     * title, dropdown, menus and filter icon for this section.
     */
    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
            ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_home));
            ((MainActivity) activity).setScreenTitle(getString(R.string.original));
            ((MainActivity) activity).hideScreenDropdown();
            ((MainActivity) activity).showActionBarMenus();
            ((MainActivity) activity).filterIcon(true);
        }
    }


    private void intViewPager(List<MenuTabModel> menuList) {

        adapter = new OriginalContainerAdapter(getChildFragmentManager(), menuList);

        // A filter reply builds the pager again, so the listeners of the previous tab list go first.
        pager.clearOnPageChangeListeners();
        pager.setAdapter(adapter);
        tabs.isRestrictTabClick(false);
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));

        // Keeps half the tabs alive beside the current one: 6 tabs give a limit of 3, and 1 tab
        // gives 0, which ViewPager raises to its minimum of 1.
        pager.setOffscreenPageLimit(menuList.size() / 2);

        tabs.setViewPager(pager);

        // The first tab is shown once the adapter is set, so its name is logged here; menuList
        // must be non-empty, which onResponse checks before calling.
        NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(0).menu_name);
        NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(0).menu_name);
        try{
            GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
            GATracker.getInstance(activity).trackScreenEvent(NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");

        }catch (Exception ex){
            ex.printStackTrace();
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabs.updateTabStyles(true);
                // Drops the last screen name, if any, before the newly selected tab's names are
                // added; the size check keeps remove from throwing on an empty list.
                if(NexgTvApplication.getInstance().screensStrings.size()>0)
                    NexgTvApplication.getInstance().screensStrings.remove(NexgTvApplication.getInstance().screensStrings.size()-1);
                NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(position).menu_name);
                NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(position).menu_name);
                try{
                    GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
                    GATracker.getInstance(activity).trackScreenEvent(NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");

                }catch (Exception ex){
                    ex.printStackTrace();
                }


            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        if (activity instanceof AppCompatActivity)
            ((MainActivity) activity).setScreenTitle(getString(R.string.original));

    }

    /**
     * Lets the host set this section's title again; it does nothing unless the host is an
     * AppCompatActivity.
     */
    public void setFragmentTitle() {
        if (activity instanceof AppCompatActivity)
            ((MainActivity) activity).setScreenTitle(getString(R.string.original));
    }

    /**
     * Returns null when no fragment has been added yet for the current page.
     */
    public Fragment getCurrentFragment() {
        // Tag format used by FragmentPagerAdapter for its page fragments
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());

    }

    /**
     * Public entry point that repeats hitWebservice, which also re-reads the stored filter values
     * to set the filter flag.
     */
    public void hitOriginalFilterService() {
        hitWebservice();
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Replies can arrive after the fragment is detached or while the activity is closing;
        // getResources would then throw, so the reply is dropped.
        if (!isAdded() || activity.isFinishing())
            return;

        try {
            // A malformed body raises IOException, which is handled below with the same
            // empty-state text.
            objectMapper = new ObjectMapper();
            assetMenuTabsModel = objectMapper.readValue(response, AssetMenuTabsModel.class);

            // Code 200 with tabs builds the pager, and code 200 with no tabs shows the nothing
            // text. Codes 220 and 201 wipe all stored preferences, open SplashActivity and finish
            // this activity. Any other code shows the nothing text.
            if (assetMenuTabsModel.error_code == 200) {
                tabs.setVisibility(View.VISIBLE);
                lin_empty_state.setVisibility(View.GONE);
                List<MenuTabModel> menuList = assetMenuTabsModel.result;
                if (menuList.size() > 0) {
                    intViewPager(menuList);
                    tabs.setVisibility(View.VISIBLE);
                } else {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(getResources().getString(R.string.nothing));
                }

            } else if (assetMenuTabsModel.error_code == 220 || assetMenuTabsModel.error_code == 201) {
                AppSharedPrefrence.clearAllPrefs(activity);
                Intent splash = new Intent(activity, SplashActivity.class);
                startActivity(splash);
                activity.finish();
            } else {
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText(getResources().getString(R.string.nothing));
            }
        } catch (IOException e) {
            e.printStackTrace();
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.nothing));
        }


        // Runs after every branch, including the IOException one, so the spinner is hidden once a
        // reply is handled.
        bar.setVisibility(View.GONE);

    }

    @Override
    public void onError(String error, int requestCode) {
        // Uses the same detach guard as onResponse; the error string itself is not shown, only a
        // fixed message.
        if (activity.isFinishing() || !isAdded())
            return;

        bar.setVisibility(View.GONE);
        lin_empty_state.setVisibility(View.VISIBLE);
        empty_state_text.setText("No records found.");
    }
}
