/*
 * Displays one show's episode menu as tabs in a pager and, after an episode search, replaces the
 * pager with a list of matching episodes. The show and the origin string come from the
 * two-argument constructor, or from the saved state that onCreate reads when the system recreates
 * the fragment, and onCreateView needs both. onCreateView builds the tab titles and calls
 * intViewPager, which wires the adapter, tab strip and page listener and records screen names for
 * analytics. hitServiceOnEpisodeBasis sends the search with request code 1. onResponse parses the
 * reply into tvShowEpisodeContentModel and shows the list, and hideSearchListView switches back to
 * the pager.
 */
package com.lorrilix.imt.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.adapters.TvShowEpisodeOptionsItemsAdapter;
import com.lorrilix.imt.adapters.TvShowsEpisodeContainerAdapter;
import com.lorrilix.imt.application.NexgTvApplication;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.AssetResponseModel;
import com.lorrilix.imt.models.TvShowEpisodeContentModel;
import com.lorrilix.imt.models.TvShowEpisodeModel;
import com.lorrilix.imt.models.TvShowModel;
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
 * Shows the episode menu tabs for one show in a pager, and swaps the pager for a list of episodes
 * when an episode search returns results. The show and its origin are supplied by the two-argument
 * constructor and kept in the saved state when the system recreates the fragment, and every view
 * step reads them.
 */
@SuppressLint("ValidFragment")
public class TvShowsEpisodeContainerFragment extends BasePagerFragment implements ApiResponseListener {
    private View view;
    private TvShowModel model;
    private PagerSlidingTabStrip tabs;
    private LinearLayout lin_pager, lin_list;
    private ListView listView;
    private TvShowsEpisodeContainerAdapter adapter;
    private List<String> menuList = new ArrayList<>();
    private String[] list;
    private Activity activity;
    private ObjectMapper objectMapper;
    private ProgressBar bar;
    private String from;
    private TvShowEpisodeOptionsItemsAdapter mAdapter;
    private AssetResponseModel assetResponseModel;
    private TvShowEpisodeModel episodeModel;
    /**
     * Filled by onResponse. The list row click reads rows from it by position, so it must be the
     * same model the list adapter was built from.
     */
    public TvShowEpisodeContentModel tvShowEpisodeContentModel;
    /**
     * Query for the latest search, rebuilt on each call so keys from an earlier search do not
     * carry over.
     */
    private HashMap<String, String> params;

    /**
     * Used when the system recreates the fragment; model and from stay null until onCreate reads
     * them from the saved state.
     */
    public TvShowsEpisodeContainerFragment() {

    }

    /**
     * Supplies the show and the origin. from is compared case-insensitively in onCreateView, so it
     * must not be null by then.
     */
    @SuppressLint("ValidFragment")
    public TvShowsEpisodeContainerFragment(TvShowModel model, String from) {
        this.model = model;
        this.from = from;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has a null model here; one built with the two-argument
        // constructor keeps the values it was given even when a bundle exists.
        if (model == null && savedInstanceState != null) {
            model = (TvShowModel) savedInstanceState.getSerializable("model");
            from = savedInstanceState.getString("from");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are stored so that the restore branch in onCreate can read them back under
        // the same keys.
        outState.putSerializable("model", model);
        outState.putString("from", from);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tv_show_episode_container, container, false);
        activity = getActivity();

        // Any exception during setup, such as a null model or from, is caught and printed, and the
        // partly set-up view is still returned.
        try {
            // The show name is pushed onto the application's screen stack and the whole stack is
            // sent as a screen view before the child list is cleared. A tracker failure is caught
            // on its own so the rest of setup still runs.
            if (model.tvshow_name != null) {
                NexgTvApplication.getInstance().addScreenNameToExistingGAStack(model.tvshow_name);
                try {
                    GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
                    GATracker.getInstance(activity).trackScreenEvent(model.tvshow_name, "Visit");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                NexgTvApplication.getInstance().clearChildList();
            }
            listView = (ListView) view.findViewById(R.id.listView);
            lin_pager = (LinearLayout) view.findViewById(R.id.lin_pager);
            lin_list = (LinearLayout) view.findViewById(R.id.lin_list);
            bar = (ProgressBar) view.findViewById(R.id.pbar);
            pager = (MyViewPager) view.findViewById(R.id.pager);
            tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

            lin_pager.setVisibility(View.VISIBLE);
            tabs.hasChild = false;
            pager.setVisibility(View.VISIBLE);

            // Exclusive and original shows use the home tab colour; every other origin, including
            // unknown strings, uses the TV show colour.
            if (from.equalsIgnoreCase("exclusive") || from.equalsIgnoreCase("original")) {
                tabs.setBackgroundColor(getResources().getColor(R.color.tab_home));
            } else {
                tabs.setBackgroundColor(getResources().getColor(R.color.tab_tv_show));
            }

            tabs.setVisibility(View.VISIBLE);

            ((TextView) view.findViewById(R.id.tv_view_guide)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.GONE);


            // Tab 0 appears only when total_episode parses above zero, tab 1 always, and tab 2
            // only when total_season parses above zero. With total_episode "0" and total_season
            // "3" the tabs are list[1] and list[2]. A non-numeric count throws, and the outer
            // catch then skips the rest of setup. The view is made again on return from the back
            // stack, so the earlier tabs are dropped first.
            list = getResources().getStringArray(R.array.episode_menu_tab);
            menuList.clear();
            if (model.total_episode != null && Integer.parseInt(model.total_episode) > 0) {
                menuList.add(list[0]);
            }
            menuList.add(list[1]);

            if (model.total_season != null && Integer.parseInt(model.total_season) > 0) {
                menuList.add(list[2]);
            }

            intViewPager(menuList);

            // Rows are looked up in tvShowEpisodeContentModel by position, which lines up because
            // onResponse builds the list adapter from that same model.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only a MainActivity host acts on the click. It gets the episode's code, id,
                    // packs and clicked thumbnail, with resume off and tab "4", all assigned
                    // before getVideoUrlFromChargeCode is called last.
                    if (activity instanceof MainActivity) {
                        episodeModel = tvShowEpisodeContentModel.getResult().get(position);
                        ((MainActivity) activity).charge_code = episodeModel.code;
                        ((MainActivity) activity).asset_id = episodeModel._id;
                        ((MainActivity) activity).isResume = false;
                        ((MainActivity) activity).currentTab="4";
                        ((MainActivity) activity).iv_clicked_image = (ImageView) view.findViewById(R.id.thumbnail);
                        ((MainActivity) activity).packs = episodeModel.getPacks();
                        ((MainActivity) activity).getVideoUrlFromChargeCode();


                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


        return view;


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set only when the host and a show name are present; model can still be null
        // here if onCreate found no saved state.
        if ((activity instanceof AppCompatActivity) && model != null && model.tvshow_name != null) {
            ((MainActivity) activity).setScreenTitle(model.tvshow_name);
        }
    }

    /**
     * Public hook to set the title again to the show name; model must be non-null when it is
     * called.
     */
    public void setFragmentTitle() {
        if ((activity instanceof AppCompatActivity) && model.tvshow_name != null) {
            ((MainActivity) activity).setScreenTitle(model.tvshow_name);
        }
    }

    private void intViewPager(final List<String> menuList) {
        // The pager uses the child fragment manager, so the tab pages belong to this fragment, and
        // the adapter passes the show on to them.
        adapter = new TvShowsEpisodeContainerAdapter(getChildFragmentManager(), menuList, model);
        pager.setAdapter(adapter);
        tabs.isRestrictTabClick(false);
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));
        // Keeps half the tab count, rounded down, loaded beside the current page: 3 tabs give 1,
        // and 2 tabs also give 1.
        pager.setOffscreenPageLimit(menuList.size() / 2);
        tabs.setViewPager(pager);

        // The first tab name is pushed onto both stacks because the pager opens at position 0;
        // onPageSelected later swaps the last entry for the selected tab's name.
        NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(0));
        NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(0));

        try {
            GATracker.getInstance(activity).trackScreenView(NexgTvApplication.getInstance().getAllScreenVisit());
            GATracker.getInstance(activity).trackScreenEvent(NexgTvApplication.getInstance().getAllScreenVisit(), "Visit");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position 2 is the third tab, present only when both counts parsed above zero.
                // The host's isEpisode flag is false there and true on the first two positions,
                // and it is set while scrolling as well as on selection.
                if (position == 2) {
                    ((MainActivity) activity).isEpisode = false;
                } else {
                    ((MainActivity) activity).isEpisode = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                tabs.updateTabStyles(true);

                if (position == 2) {
                    ((MainActivity) activity).isEpisode = false;
                } else {
                    ((MainActivity) activity).isEpisode = true;
                }

                // Drops the previous tab's name before adding the new one, so the stack ends with
                // one tab name. screensStrings must hold at least one entry here, or remove(-1)
                // throws.
                NexgTvApplication.screensStrings.remove(NexgTvApplication.screensStrings.size() - 1);
                NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(position));
                NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(position));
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
     * Searches the show's episodes. An empty episode or season and a blank date leave that filter
     * out, so episode "3", season "" and date " " send only episode_no besides the fixed keys.
     * None of the three may be null, and the reply comes back with request code 1.
     */
    public void hitServiceOnEpisodeBasis(String episode, String season, String date) {
        bar.setVisibility(View.VISIBLE);
        params = new HashMap<>();
        params.put("type","episode");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        if (!episode.equalsIgnoreCase(""))
            params.put("episode_no", episode);
        if (!season.equalsIgnoreCase(""))
            params.put("season_no", season);
        if (date.trim().length() > 0)
            params.put("broadcast_date", date);

        params.put("show_id", model._id);
        Map<String, String> header = new HashMap<String, String>();
        header.put("appinventiv", "lorrilix");
        // The session id saved in shared preferences goes out as the authorization header.
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, header, this, "Tvshow", 1);

    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Replies that arrive after the fragment is detached or while the activity is finishing
        // are dropped.
        if (isAdded() && !activity.isFinishing()) {
            if (requestCode == 1) {
                objectMapper = new ObjectMapper();
                try {
                    tvShowEpisodeContentModel = objectMapper.readValue(response, TvShowEpisodeContentModel.class);

                    // A positive count swaps the pager for the list and builds a new adapter from
                    // this reply. A zero count leaves the pager in place and only shows a toast,
                    // and so does a reply that cannot be parsed.
                    if (tvShowEpisodeContentModel.count > 0) {
                        listView.setVisibility(View.VISIBLE);
                        lin_pager.setVisibility(View.GONE);
                        lin_list.setVisibility(View.VISIBLE);
                        mAdapter = new TvShowEpisodeOptionsItemsAdapter(activity, tvShowEpisodeContentModel, model);
                        listView.setAdapter(mAdapter);

                    } else {
                        AppUtils.showToast(activity, "No episode found");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    AppUtils.showToast(activity, "No episode found");
                }

            }
            // Hidden for any request code, as long as the fragment is still attached.
            bar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        // Only the progress bar is hidden; the pager or list shown before the search stays as it
        // was, with no message.
        bar.setVisibility(View.GONE);
    }

    /**
     * Returns to the pager. The last search result and its adapter stay in
     * tvShowEpisodeContentModel and the list view.
     */
    public void hideSearchListView() {
        listView.setVisibility(View.GONE);
        lin_pager.setVisibility(View.VISIBLE);
        lin_list.setVisibility(View.GONE);
    }

    public Boolean isSearchListVisible() {
        // True while a result list from onResponse is shown and hideSearchListView has not yet
        // been called.
        return listView.getVisibility() == View.VISIBLE;
    }

}
