/*
 * Shows one TV show's episodes in a grid under a header filled from the show model, loading pages
 * of five from the server and adding more as the user scrolls to the end. onCreateView builds the
 * header and adapter, then asks for page 1 with request code 1. The scroll listener asks for later
 * pages with code 2. onResponse parses each reply with Jackson and either replaces or appends to
 * the held TvShowEpisodeContentModel, the same object given to the adapter, then notifies the
 * adapter. currentPage, totalPageCount, isPagination and loadingMore are shared by the scroll
 * listener, both response callbacks and onRefresh, and together decide what is asked for next and
 * whether a reply is kept. Tapping an episode hands its details to MainActivity to fetch the video
 * URL.
 */
package com.lorrilix.imt.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.adapters.TvShowEpisodeOptionsItemsAdapter;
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
import com.lorrilix.imt.utils.GridViewWithHeaderAndFooter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * model is set by the one-argument constructor and kept in the saved state when the system
 * recreates the fragment. A fragment otherwise built through the no-argument one has a null model.
 */
@SuppressLint("ValidFragment")
public class TvShowEpisodeFragment extends Fragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * ADAPTERS
     */
    private TvShowEpisodeOptionsItemsAdapter mAdapter;

    /**
     * LAYOUT
     */
    private GridViewWithHeaderAndFooter mlistView;
    private TextView emptyText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TvShowModel model;
    /**
     * One Jackson parser reused for every reply.
     */
    private ObjectMapper objectMapper = new ObjectMapper();
    private Activity activity;
    private AssetResponseModel assetResponseModel;
    private TextView showTitle, episodeCount;
    private TextView tv_type, tv_episode;
    private View headerView;
    private ImageView thumbnailIV;
    private ProgressBar thumbnailProgressBar;
    public NetworkImageView channelThumbnail;
    ProgressBar bar;
    ImageLoader imageLoader;
    /**
     * OTHERS
     */
    HashMap<String, String> params = new HashMap<>();
    /**
     * The list the grid shows; replies are merged into this object in place, never swapped for a
     * new one.
     */
    public TvShowEpisodeContentModel tvShowEpisodeContentModel;
    /**
     * Lowercased copy of the "type" argument, used for the header's "All …" label.
     */
    public String type = "";
    TvShowEpisodeModel episodeModel;
    private int clickedItemPosition = 0;
    private String search_name;
    //to handle pagination.
    private int limit = 5;
    /**
     * Last page asked for; stepped back when a later page fails.
     */
    private int currentPage = 1;
    /**
     * Derived from the server's count; paging stops once currentPage reaches it.
     */
    private int totalPageCount = 1;
    /**
     * Becomes true once a later page is requested and stays true until onRefresh or a new view. It
     * decides whether a response appends to the list or replaces it.
     */
    private Boolean isPagination = false;
    /**
     * True while a later page is being fetched; no further page is asked for until it is answered.
     */
    private boolean loadingMore = false;

    public TvShowEpisodeFragment() {

    }

    public TvShowEpisodeFragment(TvShowModel model) {
        this.model = model;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A model passed to the constructor wins; the saved one is read only when none was given.
        if (model == null && savedInstanceState != null) {
            model = (TvShowModel) savedInstanceState.getSerializable("model");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "model" key that onCreate reads back, which needs TvShowModel to
        // be Serializable.
        outState.putSerializable("model", model);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_show_list_test, container, false);
        activity = getActivity();
        // Any exception during setup is printed, and the view is returned as far as it was built.
        try {
            ((MainActivity) activity).hideFilterMenus();
            headerView = LayoutInflater.from(activity).inflate(R.layout.fragment_tv_show_list, null);
            // Needs a "type" argument; it is lowercased so the label below can capitalise just its
            // first letter.
            type = getArguments().getString("type").toLowerCase();
            mlistView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.listView);
            tvShowEpisodeContentModel = new TvShowEpisodeContentModel();
            // The view is made again when its tab comes back, and its list starts again at page 1.
            currentPage = 1;
            isPagination = false;
            mlistView.addHeaderView(headerView);
            mAdapter = new TvShowEpisodeOptionsItemsAdapter(activity, tvShowEpisodeContentModel, model);
            mlistView.setAdapter(mAdapter);
            emptyText = (TextView) view.findViewById(R.id.emptyText);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setOnRefreshListener(this);
            bar = (ProgressBar) view.findViewById(R.id.bar);
            // Tints the spinner with a fixed colour by multiplying it into the drawable.
            bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#DDDCE2"), PorterDuff.Mode.MULTIPLY);
            imageLoader = NexgTvApplication.getInstance().getImageLoader();
            thumbnailIV = (ImageView) headerView.findViewById(R.id.thumbnail);
            showTitle = (TextView) headerView.findViewById(R.id.tv_show_title);
            episodeCount = (TextView) headerView.findViewById(R.id.tv_season);
            tv_type = (TextView) headerView.findViewById(R.id.tv_type);
            tv_episode = (TextView) headerView.findViewById(R.id.tv_episode);
            channelThumbnail = (NetworkImageView) headerView.findViewById(R.id.iv_channel_logo);
            // The bar stays visible until the first reply or error hides it.
            bar.setVisibility(View.VISIBLE);
            getAllEpisodes();

            // The channel logo URL is built for a 40 × 50 dp slot, converted to pixels, from the
            // model's channel image id.
            String image_url = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(activity, 40), AppUtils.dpToPx(activity, 50), model.channel_public_image_id);
            channelThumbnail.setImageUrl(image_url, NexgTvApplication.getInstance().getImageLoader());

            showTitle.setText(model.tvshow_name);
            // A season count of "0" gives just the episode count, e.g. "12 Ep"; otherwise e.g. "2
            // Seasons,12 Ep". total_season must not be null.
            if (model.total_season.equalsIgnoreCase("0")) {
                episodeCount.setText(model.total_episode + " Ep");
            } else {
                episodeCount.setText(model.total_season + "  Seasons" + "," + model.total_episode + " Ep");

            }
            // Joins at most the first four keywords with " , ", e.g. [a, b, c, d, e] gives "a , b
            // , c , d". The divider is hidden when the list is null or the result is blank.
            String keywords = "";
            if (model.tvshow_keywords_name != null) {
                int size = 4;
                if (model.tvshow_keywords_name.size() < 4) {
                    size = model.tvshow_keywords_name.size();
                }
                for (int i = 0; i < size; i++) {
                    if (i == size - 1) {
                        keywords += model.tvshow_keywords_name.get(i);
                    } else {
                        keywords += model.tvshow_keywords_name.get(i) + " , ";
                    }

                }

                tv_type.setText(keywords);
                if (keywords.trim().length() == 0) {
                    headerView.findViewById(R.id.divider).setVisibility(View.GONE);
                }

            } else {
                headerView.findViewById(R.id.divider).setVisibility(View.GONE);
            }
            // Capitalises the first letter of type, e.g. "episodes" gives "All Episodes"; this
            // needs type to be non-empty.
            tv_episode.setText("All " + type.substring(0, 1).toUpperCase() + type.substring(1, type.length()));
            try {
                if (model.tvshow_image != null) {
                    // Loads the show image fitted to the thumbnail, with a placeholder while it
                    // loads; the callbacks do nothing.
                    Picasso.with(activity).load(model.tvshow_image).fit().placeholder(R.drawable.bigplaceholder).into(thumbnailIV, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (activity instanceof MainActivity) {
                        // The episode is taken from the held list by the grid position. Its charge
                        // code, id and packs, along with isResume, currentTab and the tapped
                        // thumbnail, are set on MainActivity before getVideoUrlFromChargeCode is
                        // called.
                        episodeModel = tvShowEpisodeContentModel.getResult().get(position);
                        ((MainActivity) activity).charge_code = episodeModel.code;
                        ((MainActivity) activity).asset_id = episodeModel._id;
                        ((MainActivity) activity).isResume = false;
                        ((MainActivity) activity).currentTab = "4";
                        ((MainActivity) activity).iv_clicked_image = (ImageView) view.findViewById(R.id.thumbnail);
                        ((MainActivity) activity).packs = episodeModel.getPacks();
                        ((MainActivity) activity).getVideoUrlFromChargeCode();
                    }
                }
            });
            mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    // When scrolling stops with the last visible position within threshold of the
                    // end, e.g. count 6 needs position 5 or more, the next page is asked for. This
                    // happens only if pages remain and none is already in flight.
                    int threshold = 1;
                    int count = mlistView.getCount();
                    if (scrollState == SCROLL_STATE_IDLE) {
                        if (mlistView.getLastVisiblePosition() >= count
                                - threshold) {
                            if (currentPage < totalPageCount && !loadingMore) {
                                currentPage++;
                                isPagination = true;
                                loadingMore = true;
                                getAllEpisodes(currentPage);

                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * get all the episodes of a particular tv show.
     */
    private void getAllEpisodes() {
        // Page-1 request: the show id selects the show, and the authorization header carries the
        // stored OTP session id.
        params.put("type", "episode");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("show_id", model._id);
        params.put("limit", "5");
        params.put("page_no", "1");
        Map<String, String> header = new HashMap<String, String>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        // Request code 1 marks the first page; later pages use code 2.
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, header, this, "LiveTv", 1);
    }

    /**
     * Same request as getAllEpisodes() except that page_no comes from the argument and the request
     * code is 2, so a page answered after a refresh can be told apart and dropped.
     */
    private void getAllEpisodes(int currentPage) {
        params.put("type", "episode");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("show_id", model._id);
        params.put("limit", "5");
        params.put("page_no", currentPage + "");
        Map<String, String> header = new HashMap<String, String>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, header, this, "LiveTv", 2);

    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Replies that arrive after the fragment is detached or while the activity is finishing
        // are ignored, so stale views are not touched.
        if (!isAdded() || activity.isFinishing())
            return;
        // Cleared for every page-2 reply, even one dropped below, so paging can go on.
        if (requestCode == 2)
            loadingMore = false;
        // A later page is kept only while paging; one answered after a refresh is dropped.
        if (requestCode == 1 || requestCode == 2 && isPagination) {
            try {
                // This local holds only the parsed reply; "this." names the held list that the
                // grid shows.
                TvShowEpisodeContentModel tvShowEpisodeContentModel = objectMapper.readValue(response, TvShowEpisodeContentModel.class);
                emptyText.setVisibility(View.GONE);
                // Only error_code 200 is merged; any other code just shows the empty text when
                // nothing is held.
                if (tvShowEpisodeContentModel.getError_code() == 200) {
                    // The page count is computed on the first page, after a refresh too, or while
                    // nothing is held yet. For example, count 12 with limit 5 gives 12/5 = 2, and
                    // the remainder 2 adds one, so 3 pages; a count of 5 or less gives 1.
                    if (!isPagination || this.tvShowEpisodeContentModel.getResult().size() == 0) {
                        if (tvShowEpisodeContentModel.count <= limit) {
                            totalPageCount = 1;
                        } else {
                            totalPageCount = tvShowEpisodeContentModel.count / limit;
                            if (tvShowEpisodeContentModel.count % limit > 0)
                                totalPageCount++;
                        }
                    }
                    // In replace mode the held list is emptied first; while paging the reply is
                    // appended, e.g. page 1 gives 5 items and page 2 makes 10.
                    if (this.tvShowEpisodeContentModel != null && !isPagination)
                        if (this.tvShowEpisodeContentModel.getResult().size() > 0) {
                            this.tvShowEpisodeContentModel.getResult().clear();
                        }
                    this.tvShowEpisodeContentModel.addDataToList(tvShowEpisodeContentModel.getResult());
                    mAdapter.notifyDataSetChanged();
                    // Checked after the merge, so the empty text appears only when the combined
                    // list is empty.
                    if (this.tvShowEpisodeContentModel.getResult().size() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (this.tvShowEpisodeContentModel.getResult().size() == 0)
                        emptyText.setVisibility(View.VISIBLE);
                }
            } catch (IOException e) {
                // A reply that cannot be parsed shows the empty text even if items are already
                // held.
                e.printStackTrace();
                emptyText.setVisibility(View.VISIBLE);
            }
        }
        // The refresh spinner and the bar stop for every reply that passed the first check,
        // including dropped pages.
        swipeRefreshLayout.setRefreshing(false);
        bar.setVisibility(View.GONE);
    }

    @Override
    public void onError(String error, int requestCode) {
        if (!isAdded() || activity.isFinishing())
            return;
        // A failed later page is asked for again by the next scroll.
        if (requestCode == 2) {
            loadingMore = false;
            // Stepped back only while paging; e.g. if page 3 fails, currentPage returns to 2 and
            // the next scroll asks for 3 again. After a refresh it is already 1.
            if (isPagination)
                currentPage--;
        }
        // Checks the held list, so earlier pages stay visible after a failed later page.
        if (tvShowEpisodeContentModel.getResult().size() == 0)
            emptyText.setVisibility(View.VISIBLE);
        bar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Restarts from page 1 in replace mode; the reply sets totalPageCount again.
        swipeRefreshLayout.setRefreshing(true);
        // Resetting isPagination also makes any later-page reply still in flight get dropped when
        // it arrives.
        currentPage = 1;
        isPagination = false;
        getAllEpisodes();
    }
}
