/*
 * Builds the TV shows screen: it fetches a tab menu from the server and turns it into a ViewPager
 * with a tab strip. onCreateView styles the action bar, starts a new analytics screen stack and
 * issues the request, or shows an offline message instead. The reply comes back in onResponse or
 * onError. On error_code 200, intViewPager builds the pages; codes 220 and 201 clear the stored
 * preferences and restart at the splash screen; any other code shows the server's message. The
 * analytics screen lists kept in the application object get the first tab's name and then each
 * selected page, and hitTvShowFilterService repeats the whole load.
 */
package com.lorrilix.imt.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.activities.SplashActivity;
import com.lorrilix.imt.adapters.TvShowsContainerAdapter;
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
import com.lorrilix.imt.utils.NetworkConnection;
import com.lorrilix.imt.utils.PagerSlidingTabStrip;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TvShowsContainerFragment extends BasePagerFragment implements ApiResponseListener {
    TextView empty_state_text;
    LinearLayout lin_empty_state;
    private Activity activity;
    /**
     * Root view kept so that later callbacks can still look up views such as emptyText and
     * tv_view_guide after onCreateView returns.
     */
    private View view;
    private TvShowsContainerAdapter adapter;
    /**
     * Query values reused across loads; each filter reload puts the same three keys again,
     * replacing the old values.
     */
    private HashMap<String, String> params = new HashMap<>();
    private ObjectMapper objectMapper;
    private Boolean isRegistered = false;
    /**
     * Last parsed tab menu, replaced by each reply.
     */
    AssetMenuTabsModel assetMenuTabsModel;
    private ProgressBar bar;
    private PagerSlidingTabStrip tabs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tv_shows_container, container, false);
        activity = getActivity();
        // Starts the analytics stack afresh with the TV shows tab name; the screen visit tracked
        // just below reports that stack.
        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.tab_tv_shows));
        // Tracking failures are printed and ignored, so they cannot stop the screen from being
        // built.
        try {
            GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
            GATracker.getInstance(activity).trackScreenEvent(getString(R.string.tab_tv_shows), "Visit");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        NexgTvApplication.getInstance().clearChildList();
        updateActionBarUI();

        empty_state_text=(TextView)view.findViewById(R.id.empty_text);
        lin_empty_state=(LinearLayout)view.findViewById(R.id.empty_state);
        bar = (ProgressBar) view.findViewById(R.id.pbar);
        // When offline at this point, the empty-state block is shown. hitWebservice checks the
        // connection again and, if it is offline, writes to a different text view, emptyText.
        if (AppUtils.isInternetOn(activity)) {
            hitWebservice();
        } else {
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.no_internet_connection));
        }

        pager = (MyViewPager) view.findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.hasChild = false;

        TextView view_guide = (TextView) view.findViewById(R.id.tv_view_guide);
        view_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click acts only when the host is an AppCompatActivity, which is then cast to
                // MainActivity to open the TV guide.
                if (activity instanceof AppCompatActivity) {
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.loadTVGuideFragment();
                }
            }
        });

        return view;
    }

    private void hitWebservice() {
        if (NetworkConnection.getInstance().isConnected(activity)) {
            // The spinner shows for the request and is hidden again when the reply or the error
            // arrives.
            bar.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.GONE);

            // The stored filter ids only decide the activity's filter flag here; they are not put
            // into the request. A value counts as a filter when it has more than five characters
            // after trimming, so a three-character value leaves the flag off.
            String language_ids = AppSharedPrefrence.getString(activity, "tvshowlanguage");
            String genre_ids = AppSharedPrefrence.getString(activity, "tvshowgenre");

            if(language_ids.trim().length() > 5 || genre_ids.trim().length() > 5) {
                ((MainActivity) activity).isFilterApplied(true);
            } else {
                ((MainActivity) activity).isFilterApplied(false);
            }

            // Three fixed query keys plus the session id header; the reply returns to this
            // fragment as request code 1.
            params.put("type", "tvshows");
            params.put("plateform", "mobile_app");
            params.put("catlogue", AppConstants.catlogue);
            Map<String, String> header = new HashMap<>();
            header.put("appinventiv", "lorrilix");
            header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LIVE_TV_TABS.path, params, header, this, "Live_Tv_Menu", 1);
        } else {
            ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.emptyText)).setText(getResources().getString(R.string.nonetworkconnection));
        }
    }

    /**
     * Recolours the status bar and toolbar in the TV show colours, shows the bottom tabs, sets the
     * title, and hides the action bar spinner and dropdown. It does nothing unless the host is an
     * AppCompatActivity, which it then treats as MainActivity.
     */
    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_tv_show_dark);
            ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_tv_show));
            ((MainActivity) activity).showBottomTab();
            ((MainActivity) activity).setScreenTitle(getResources().getString(R.string.tab_tv_shows));
            ((MainActivity) activity).hideScreenDropdown();
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Replies that arrive after detach or while the activity finishes are dropped, since their
        // views would not be shown.
        if (!isAdded() || activity.isFinishing())
            return;
        try {
            objectMapper = new ObjectMapper();
            assetMenuTabsModel = objectMapper.readValue(response, AssetMenuTabsModel.class);

            // error_code picks one of three outcomes: 200 builds the tabs, 220 and 201 clear all
            // stored preferences and restart at SplashActivity, and any other code hides the tabs
            // and the guide link and shows the server's error_message.
            if (assetMenuTabsModel.error_code == 200) {
                lin_empty_state.setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.tv_view_guide)).setVisibility(View.VISIBLE);
                tabs.setVisibility(View.VISIBLE);

                final List<MenuTabModel> menuList = assetMenuTabsModel.result;

                // An empty result keeps the tab strip visible but shows the "nothing" empty state
                // instead of building the pager; intViewPager relies on this check because it
                // reads the first entry.
                if (menuList.size() > 0) {
                    intViewPager(menuList);
                } else {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(getResources().getString(R.string.nothing));
                }
            } else if(assetMenuTabsModel.error_code != 220 && assetMenuTabsModel.error_code != 201) {
                ((TextView) view.findViewById(R.id.tv_view_guide)).setVisibility(View.INVISIBLE);
                tabs.setVisibility(View.INVISIBLE);
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText(assetMenuTabsModel.error_message);
            } else {
                AppSharedPrefrence.clearAllPrefs(activity);
                Intent splash = new Intent(activity, SplashActivity.class);
                startActivity(splash);
                activity.finish();
            }
            // Reached in all three branches, including after finish() on the splash path.
            bar.setVisibility(View.GONE);

        } catch (IOException e) {
            // A reply that cannot be parsed is shown the same way onError shows a failed request.
            e.printStackTrace();
            ((TextView) view.findViewById(R.id.tv_view_guide)).setVisibility(View.INVISIBLE);
            tabs.setVisibility(View.INVISIBLE);
            bar.setVisibility(View.GONE);
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.nothing));
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getString(R.string.tab_tv_shows));
        }
    }

    /**
     * Repeats the title step of onActivityCreated on demand.
     */
    public void setFragmentTitle() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getString(R.string.tab_tv_shows));
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        if (!isAdded() || activity.isFinishing())
            return;
        ((TextView) view.findViewById(R.id.tv_view_guide)).setVisibility(View.INVISIBLE);
        tabs.setVisibility(View.INVISIBLE);
        bar.setVisibility(View.GONE);
        lin_empty_state.setVisibility(View.VISIBLE);
        empty_state_text.setText(getResources().getString(R.string.nothing));
    }

    private void intViewPager(final List<MenuTabModel> menuList) {
        // Built on the child fragment manager, so the tab pages are nested inside this fragment.
        adapter = new TvShowsContainerAdapter(getChildFragmentManager(), menuList);

        pager.setAdapter(adapter);                                      //Sets an adapter that provides the views that represent items in a ViewPager.
        tabs.isRestrictTabClick(false);
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));
        // Keeps half the tab count alive on each side of the current page: 6 tabs keep 3 pages
        // either way and 5 keep 2. With 1 tab the result is 0, which ViewPager raises to its
        // minimum of 1.
        pager.setOffscreenPageLimit(menuList.size() / 2);               //Sets the number of pages that should be retained to either side of the current page in the view hierarchy in an idle state.
        // Converts 4 dp to pixels for the current screen; at a density of 2.0 that is 8 pixels.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);                                //Set the width of the margin in pixels.
        // A filter reloads the tabs on the same pager, so the listeners of the earlier load (the
        // tab strip's and the one below) are dropped; setViewPager and this method add them again.
        pager.clearOnPageChangeListeners();
        tabs.setViewPager(pager);                                       //Bind the tabs to a ViewPager for option switching.
        tabs.changeBackGroundColor();

        // Hide the filter icon when the first tab is the channel browser
        if(menuList.get(0).menu_fix_flag.equalsIgnoreCase("Browse Channel")){
            ((MainActivity) activity).filterIcon(false);
        } else {
            ((MainActivity) activity).filterIcon(true);
        }

        //Adding the first tab to the GA screen stack for analytics logging
        NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(0).menu_name);
        // Both lists get the first tab's name here because ViewPager does not call onPageSelected
        // for the page shown at setup.
        NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(0).menu_name);
        try {
            GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
            GATracker.getInstance(activity).trackScreenEvent(NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The filter icon hides for a tab flagged "Browse Channel", compared ignoring
                // case, and shows for every other tab.
                if(menuList.get(position).menu_fix_flag.equalsIgnoreCase("Browse Channel")){
                    ((MainActivity) activity).filterIcon(false);
                } else {
                    ((MainActivity) activity).filterIcon(true);
                }
                tabs.updateTabStyles(true);
                // Removes the last entry of screensStrings before the new tab's name is added
                // below; the size check stops remove from failing on an empty list.
                if(NexgTvApplication.getInstance().screensStrings.size()>0) {
                    NexgTvApplication.getInstance().screensStrings.remove(NexgTvApplication.getInstance().screensStrings.size()-1);
                }
                NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(position).menu_name);
                NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(position).menu_name);
                try {
                    GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
                    GATracker.getInstance(activity).trackScreenEvent(NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Re-runs the tab request, which reads the stored language and genre filter ids again. The GA
     * stacks start again, as the reloaded tabs push their first tab anew.
     */
    public void hitTvShowFilterService() {
        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.tab_tv_shows));
        NexgTvApplication.getInstance().clearChildList();
        hitWebservice();
    }

    public void hideTvShowFilterIcon() {
        // Finds the visible page by the tag FragmentPagerAdapter gives its pages,
        // "android:switcher:" plus the pager id and position; if no fragment carries that tag,
        // nothing changes.
        Fragment fr = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
        // Only a ChannelFragment page hides the filter icon; this method never shows it again.
        if (fr != null && fr instanceof ChannelFragment) {
            ((MainActivity) activity).filterIcon(false);
        }
    }
}
