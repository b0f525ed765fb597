/*
 * Lists TV shows in pages of ten, either for one channel when the arguments carry a "channel"
 * model, or for a header tab filter with its type and origin. onActivityCreated picks the mode,
 * fills the shared params map and starts the first request with request code 1. onResponse appends
 * each page to tvShowContentModel, which the list adapter also wraps, and works out the page total
 * from the first page. Scrolling to the end asks for the next page while loadingMore blocks
 * overlapping requests, and pull to refresh empties the list and starts again at page 1. Every
 * request reuses the same params map, so keys put in once stay for later pages.
 */
package com.lorrilix.imt.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.adapters.TvShowOptionsItemsAdapter;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.ChannelModel;
import com.lorrilix.imt.models.TvShowContentModel;
import com.lorrilix.imt.models.TvShowModel;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class will be used to show tv shows . It will be used to show filtered tv shows based on the channel selection
 */

public class TvShowsFragment extends BaseListFragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener {
    private Activity activity;
    private TvShowOptionsItemsAdapter mAdapter;
    /**
     * Lowercased from the arguments and handed to the list adapter; it stays empty in channel mode
     * or if reading the arguments fails.
     */
    private String type = "";
    private TvShowContentModel tvShowContentModel;
    private ChannelModel channelModel;
    /**
     * Set to false in channel mode and passed to the adapter along with type.
     */
    private Boolean isChannelImageShow = true;
    private String tab;
    private String from;
    /**
     * Prefix for the preference keys holding the chosen language and genre ids: "exclusive",
     * "original" or "tvshow".
     */
    private String module;
    private ObjectMapper objectMapper;
    /**
     * One map for all requests, so a key put in once, such as the tab filter or the channel keys,
     * is sent again with every later request.
     */
    HashMap<String, String> params = new HashMap<>();
    /**
     * Page size used to work out totalPageCount. The requests send the literal "10", so the two
     * must agree.
     */
    private int limit = 10;
    private int currentPage = 1;
    /**
     * Set from the first page of each load and read by the scroll listener, which stops asking
     * once currentPage reaches it.
     */
    private int totalPageCount = 1;
    /**
     * True from a next-page request until its reply or error, so the scroll listener does not ask
     * twice.
     */
    boolean loadingMore = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        swipeRefreshLayout.setOnRefreshListener(this);
        tvShowContentModel = new TvShowContentModel();
        // The view is made again when its tab comes back, and its list starts again at page 1.
        currentPage = 1;

        // Arguments must be present. A "channel" entry selects channel mode; otherwise the tab
        // filter keys are read.
        channelModel = (ChannelModel) getArguments().getSerializable("channel");

        if (channelModel != null){
            isChannelImageShow=false;
            // Channel mode pads the list and turns off the channel image in rows.
            prarenLayout.setPadding(20,20,20,0);
            getDataforSelectedChannel(channelModel);
        }
        else
        {
            try {
                // Each value is lowercased, so a missing string throws here. The catch then skips
                // the request and the action bar update, which leaves an empty list.
                tab = getArguments().getString("header_tab_filter").toLowerCase();
                type = getArguments().getString("type").toLowerCase();
                from = getArguments().getString("from").toLowerCase();

                // The origin picks the module prefix; anything other than exclusive or original is
                // treated as tvshow.
                if (from.equalsIgnoreCase("exclusive")) {
                    module = "exclusive";
                } else if (from.equalsIgnoreCase("original")) {
                    module = "original";
                } else {
                    module = "tvshow";
                }
                // A type of "all" sends an empty tab filter instead of the tab name.
                if (type.equalsIgnoreCase("all")) {
                    params.put("header_tab_filter", "");
                }else {
                    params.put("header_tab_filter", tab);
                }
                getDataForSelectedTab();
                updateActionBarUI();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }




        // The adapter wraps the same tvShowContentModel that onResponse appends to, so calling
        // notifyDataSetChanged there is enough to show new pages.
        mAdapter=new TvShowOptionsItemsAdapter(activity,tvShowContentModel,type,isChannelImageShow);
        mlistView.setAdapter(mAdapter);



        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // from stays null in channel mode, so a show opened from a channel list goes out
                // with the origin "tvshow".
                TvShowModel model=tvShowContentModel.getResult().get(position);
                if (from != null){
                    ((MainActivity)activity).loadTvShowContentFragment(model,from);
                }else{
                    ((MainActivity)activity).loadTvShowContentFragment(model,"tvshow");


                }

            }
        });


        mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops with the last row visible, the next page is
                // requested while pages remain. With 10 rows, last position 9 meets 10 - 1, so
                // page 2 is loaded.
                int threshold = 1;
                int count = mlistView.getCount();
                if (scrollState == SCROLL_STATE_IDLE) {
                    if(mlistView.getLastVisiblePosition() >= count - threshold)
                        if  (currentPage < totalPageCount && !loadingMore) {
                            // No further page is asked for until this one is answered.
                            loadingMore = true;
                            currentPage++;
                            getDataForSelectedTab(currentPage);
                        }

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    public void setFragmentTitle(){
        // Only channel mode sets a title here; in tab mode updateActionBarUI sets it.
        if (channelModel != null){
            ((MainActivity)activity).setScreenTitle(channelModel.channel_name);}
    }

    /**
     * Channel mode uses a different tag, and it adds no limit or page_no.
     */
    private void getDataforSelectedChannel(ChannelModel channelModel){

        bar.setVisibility(View.VISIBLE);
        params.put("type", "tvshow");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        // Channel id and code join whatever keys params already holds. The reply goes to
        // onResponse with request code 1, like the tab requests.
        params.put("channel_id", channelModel._id.$id);
        params.put("channel_code", channelModel.code);


        Map<String, String> header = new HashMap<String, String>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity,AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.TVSHOW.path, params, header, this, "LiveTv_TVShows", 1);

    }



    /**
     * Hides the action bar spinner and colours the status bar and toolbar by origin. Exclusive and
     * original use the home colours, hide the bottom tabs and show their own titles; every other
     * origin uses the TV show colours and shows the bottom tabs.
     */
    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            if (from.equalsIgnoreCase("exclusive")) {
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_home));
                ((MainActivity) activity).hideBottomTab();
                ((MainActivity) activity).setScreenTitle(getString(R.string.exclusive));
            } else if (from.equalsIgnoreCase("original")) {
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_home));
                ((MainActivity) activity).hideBottomTab();
                ((MainActivity) activity).setScreenTitle(getString(R.string.original));
            }else {
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_tv_show_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_tv_show));
                ((MainActivity) activity).showBottomTab();
                ((MainActivity) activity).setScreenTitle(getString(R.string.tab_tv_shows));
            }
        }

    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Replies that arrive after the fragment is detached or while the activity is finishing
        // are ignored.
        if (isAdded() && !activity.isFinishing()) {
            objectMapper = new ObjectMapper();
            try {

                lin_empty_state.setVisibility(View.GONE);

                TvShowContentModel tempTvShowContentModel = objectMapper.readValue(response, TvShowContentModel.class);

                // A page is accepted only with error code 200 and at least one row; anything else
                // keeps the rows already loaded.
                if (tempTvShowContentModel.getError_code() == 200 && tempTvShowContentModel.getResult().size() > 0) {
                    lin_empty_state.setVisibility(View.GONE);
                    bar.setVisibility(View.GONE);


                    // The list is empty only for the first page after creation or a refresh, so
                    // the total is worked out once per load. A count of 25 gives 25 / 10 = 2, plus
                    // 1 for the remainder of 5, so 3 pages; a count of 10 or less gives 1.
                    if (tvShowContentModel.getResult().size() == 0) {
                        if (tempTvShowContentModel.count <= limit)
                            totalPageCount = 1;
                        else {
                            totalPageCount = tempTvShowContentModel.count / limit;
                            if (tempTvShowContentModel.count % limit > 0)
                                totalPageCount++;
                        }
                    }


                    // New rows go after those already shown, so page 2 follows page 1 in the list.
                    tvShowContentModel.addDataToList(tempTvShowContentModel.getResult());


                    mAdapter.notifyDataSetChanged();

                    if (tvShowContentModel.getResult().size() == 0) {
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText("why dont you try looking for tv shows in other tabs?");
                    }


                } else {
                    // A failed or empty page shows the empty state only when nothing has been
                    // loaded yet; earlier pages stay on screen.
                    if (tvShowContentModel.getResult().size() == 0) {
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText("why dont you try looking for tv shows in other tabs?");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Clearing loadingMore lets the scroll listener ask for the next page, and this runs
            // even when parsing failed.
            swipeRefreshLayout.setRefreshing(false);
            bar.setVisibility(View.GONE);
            loadingMore = false;

        }

    }

    @Override
    public void onError(String error, int requestCode) {
        if (isAdded() && !activity.isFinishing()) {
            // Only the empty state depends on the request code; the refresh spinner, the bar and
            // loadingMore are reset for any error.
            if (requestCode == 1) {
                if (tvShowContentModel.getResult().size() == 0) {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText("why dont you try looking for tv shows in other tabs?");
                }
            }
            loadingMore = false;
            bar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Loads page 1 for the tab filter. During pull to refresh the swipe spinner is already
     * showing, so the bar stays hidden, and the flag is reset so that later loads show the bar
     * again.
     */
    public void getDataForSelectedTab() {
        if (!isPullToRefresh)
            bar.setVisibility(View.VISIBLE);
        isPullToRefresh = false;


        // Language and genre ids come from preferences keyed by module, for example
        // "tvshowlanguage" and "tvshowgenre" for the default origin.
        String language_ids = AppSharedPrefrence.getString(activity, module + "language");
        String genre_ids = AppSharedPrefrence.getString(activity, module + "genre");

        params.put("genre", genre_ids);
        params.put("language", language_ids);
        params.put("type", "tvshow");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("limit", "10");
        params.put("page_no", "1");


        Map<String, String> header = new HashMap<String, String>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.TVSHOW.path, params, header, this, "LiveTv", 1);

    }

    /**
     * Same query as getDataForSelectedTab but for the given page, and it always shows the bar. The
     * scroll listener calls it after raising currentPage.
     */
    public void getDataForSelectedTab(int currentPage) {
        bar.setVisibility(View.VISIBLE);


        String language_ids = AppSharedPrefrence.getString(activity, module + "language");
        String genre_ids = AppSharedPrefrence.getString(activity, module + "genre");

        params.put("genre", genre_ids);
        params.put("language", language_ids);
        params.put("type", "tvshow");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("limit", "10");
        params.put("page_no", "" + currentPage);


        Map<String, String> header = new HashMap<String, String>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.TVSHOW.path, params, header, this, "LiveTv", 1);

    }


    /**
     * The list is cleared first so that onResponse sees it empty and recomputes the page total and
     * the empty state; the adapter is told at once, so the list view shows no rows that are gone.
     * currentPage returns to 1, so the next scroll asks for page 2. In channel mode the channel's
     * shows are asked for again.
     */
    @Override
    public void onRefresh() {
        if (tvShowContentModel != null) {
            tvShowContentModel.getResult().clear();
            mAdapter.notifyDataSetChanged();
        }
        swipeRefreshLayout.setRefreshing(true);
        isPullToRefresh = true;

        if (channelModel != null)
            getDataforSelectedChannel(channelModel);
        else
            getDataForSelectedTab();
        currentPage = 1;

    }
}
