/*
 * Displays one TV show's header and a list of up to five of its popular episodes, and hands a
 * tapped episode to the hosting MainActivity for playback. onCreate restores the show model when
 * the fragment is recreated, and onCreateView needs that model and a "type" argument already in
 * place. onCreateView binds the views, sends the episode request, fills the header and starts the
 * thumbnail load. The request's reply arrives in onResponse, which parses it into
 * tvShowEpisodeContentModel and attaches the list adapter. The click listener reads the same
 * parsed model by row position, so rows and results always line up.
 */
package com.lorrilix.imt.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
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
import com.lorrilix.imt.utils.ScrollHelper;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows one show's header (title, season/episode counts, keywords, thumbnail, channel logo) above
 * a list of its popular episodes. The show comes through the constructor, which is why the lint
 * check on fragment constructors is suppressed, and is kept in the saved state when the system
 * recreates the fragment through the no-argument one.
 */
@SuppressLint("ValidFragment")
public class TvShowPopularFragment extends Fragment implements ApiResponseListener {


    /**
     * Set in onCreateView before any request is sent; the request callbacks and the click listener
     * reuse it as context and as the MainActivity to update.
     */
    private Activity activity;
    private AssetResponseModel assetResponseModel;
    ProgressBar bar;
    TvShowEpisodeModel episodeModel;
    public NetworkImageView channelThumbnail;
    TextView emptyText;
    ImageLoader imageLoader;
    private TextView showTitle, episodeCount, tv_type, tv_episode;
    private ImageView thumbnailIV;
    private ProgressBar thumbnailProgressBar;
    /**
     * A field rather than a local, so a second getAllEpisodes call overwrites the same keys in the
     * same map.
     */
    HashMap<String,String> params=new HashMap<>();
    /**
     * Lower-cased copy of the "type" argument, used only to build the "All …" label.
     */
    public String type="";
    /**
     * Null until onResponse parses a reply; the list gets its adapter at the same moment, so there
     * are no rows to click before then.
     */
    public TvShowEpisodeContentModel tvShowEpisodeContentModel;
    private TvShowEpisodeOptionsItemsAdapter mAdapter;
    private ListView mlistView;
    private TvShowModel model;
    private int clickedItemPosition = 0;
    /**
     * Replaced with a new instance on every onResponse call.
     */
    private ObjectMapper objectMapper;

    public TvShowPopularFragment() {
    }

    /**
     * Until the system recreates the fragment, this constructor is the only way the show reaches
     * it.
     */
    public TvShowPopularFragment(TvShowModel tvModel) {
        this.model=tvModel;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved copy is read only when model is null, which happens after the no-argument
        // constructor; a model passed to the constructor takes precedence.
        if (model == null && savedInstanceState != null) {
            model = (TvShowModel) savedInstanceState.getSerializable("model");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putSerializable accepts only Serializable values, so TvShowModel must implement it for
        // this to compile.
        outState.putSerializable("model", model);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.fragment_tv_show_list, container, false);
        // The hosting activity must be a MainActivity, or the cast on the next line throws
        // ClassCastException.
        activity = getActivity();
        ((MainActivity) activity).hideFilterMenus();

        // The arguments must hold "type"; an empty value would make the substring calls for the
        // label throw StringIndexOutOfBoundsException.
        type=getArguments().getString("type").toLowerCase();

        thumbnailIV = (ImageView) view.findViewById(R.id.thumbnail);
        thumbnailProgressBar = (ProgressBar) view.findViewById(R.id.pb_thumbnail);
        mlistView = (ListView) view.findViewById(R.id.listView);
        bar = (ProgressBar) view.findViewById(R.id.bar);
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
        showTitle = (TextView) view.findViewById(R.id.tv_show_title);
        episodeCount = (TextView) view.findViewById(R.id.tv_season);
        tv_type = (TextView) view.findViewById(R.id.tv_type);
        tv_episode = (TextView) view.findViewById(R.id.tv_episode);
        channelThumbnail= (NetworkImageView) view.findViewById(R.id.iv_channel_logo);
        // Sent before the header is filled; it relies on activity (set above) for the session
        // header and on model._id for show_id.
        getAllEpisodes();
        // The channel logo URL is built for a 40 by 50 dp box, converted to pixels for this
        // screen's density.
        String image_url= AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(activity,40),AppUtils.dpToPx(activity,50),model.channel_public_image_id);

        channelThumbnail.setImageUrl(image_url, NexgTvApplication.getInstance().getImageLoader());

        showTitle.setText(model.tvshow_name);
        // With no seasons only the episode count is shown; for example total_season "2" and
        // total_episode "14" give "2  Seasons,14 Ep".
        if (model.total_season.equalsIgnoreCase("0")){
            episodeCount.setText(model.total_episode + " Ep");
        }else{
            episodeCount.setText(model.total_season +"  Seasons," + model.total_episode + " Ep");

        }

        // Joins the keywords with " , " and no trailing separator, so ["Drama", "Comedy"] becomes
        // "Drama , Comedy".
        String keywords="";
        if (model.tvshow_keywords_name!=null) {
            for (int i = 0; i < model.tvshow_keywords_name.size(); i++) {
                if (i == model.tvshow_keywords_name.size() - 1) {
                    keywords = keywords + model.tvshow_keywords_name.get(i);
                } else {
                    keywords = keywords + model.tvshow_keywords_name.get(i) + " , ";
                }
            }
            tv_type.setText(keywords);
            // The divider is hidden when the joined text is blank (an empty list or spaces only)
            // and, below, when the list is null.
            if (keywords.trim().length()==0){
                view.findViewById(R.id.divider).setVisibility(View.GONE);
            }
        }else{
            view.findViewById(R.id.divider).setVisibility(View.GONE);

        }

        // Capitalises the first letter of the lower-cased type, so "EPISODES" becomes "All
        // Episodes".
        tv_episode.setText("All " + type.substring(0, 1).toUpperCase() + type.substring(1, type.length()));

        // The spinner stays visible until a bitmap arrives or the load fails; a callback with a
        // null bitmap, as Volley's ImageLoader sends for an uncached image, leaves it showing.
        thumbnailProgressBar.setVisibility(View.VISIBLE);
        imageLoader.get(model.tvshow_image, new ImageLoader.ImageListener() {

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response != null && response.getBitmap() != null) {
                    thumbnailIV.setImageBitmap(response.getBitmap());
                    thumbnailProgressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                thumbnailProgressBar.setVisibility(View.INVISIBLE);
            }
        });

        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (activity instanceof MainActivity) {
                    // The row position indexes getResult() directly, because the adapter was built
                    // from this same model.
                    episodeModel = tvShowEpisodeContentModel.getResult().get(position);
                    ((MainActivity) activity).charge_code=episodeModel.code;
                    ((MainActivity) activity).asset_id=episodeModel._id;
                    ((MainActivity) activity).isResume=false;
                    ((MainActivity) activity).currentTab = "4";
                    ((MainActivity) activity).packs=episodeModel.getPacks();
                    ((MainActivity) activity).iv_clicked_image=(ImageView) view.findViewById(R.id.thumbnail);
                    ((MainActivity) activity).getVideoUrlFromChargeCode();
                }
            }
        });


        return view;
    }


    /**
     * Asks for page 1 with a limit of 5 and popular set to 1, filtered to this show; request code
     * 1 routes the reply to the matching branch of onResponse.
     */
    private void getAllEpisodes(){
        params.put("type","episode");
        params.put("popular","1");
        params.put("plateform","mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("show_id",model._id);
        params.put("limit","5");
        params.put("page_no","1");

        Map<String,String> header=new HashMap<>();
        header.put("appinventiv","streamvendor");
        // The authorization header is the OTP session id stored in shared preferences.
        header.put("authorization", AppSharedPrefrence.getString(activity,AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params,header, this,"LiveTv",1);

    }


    @Override
    public void onResponse(String response, int requestCode) {
        // Replies that arrive after the fragment is detached or while the activity is finishing
        // are not applied, so views of a dead screen are left alone.
        if (requestCode == 1 && isAdded() && !activity.isFinishing()) {
            objectMapper=new ObjectMapper();

            try {
                tvShowEpisodeContentModel=objectMapper.readValue(response,TvShowEpisodeContentModel.class);

                mAdapter=new TvShowEpisodeOptionsItemsAdapter(activity,tvShowEpisodeContentModel,model);

                mlistView.setAdapter(mAdapter);
                ScrollHelper.getListViewSize(mlistView);

            } catch (IOException e) {
                // If parsing fails, the list keeps no adapter and shows no rows; no message is
                // shown.
                e.printStackTrace();
            }
        }
        // Runs whatever the request code or fragment state, so the loading bar is always hidden
        // once a reply arrives.
        bar.setVisibility(View.GONE);

    }

    @Override
    public void onError(String error, int requestCode) {
        // No empty-state text here; a failed request leaves an empty list under the header.
        if (!isAdded() || activity.isFinishing()) {
            return;
        }
        bar.setVisibility(View.GONE);


    }


}
