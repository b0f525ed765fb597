/*
 * Displays one season of a show: a header with the season number, episode count, keywords, season
 * image and channel logo, above the list of that season's episodes. The season is the entry at
 * index position in model.getResult(), and both are restored in onCreate when the fragment is
 * recreated. onCreateView binds the views and sends the episode request for that season's id and
 * the show id. onResponse parses the reply into tvShowEpisodeContentModel and builds the adapter.
 * The click listener reads that model by row position and hands the episode to MainActivity.
 * Everything in onCreateView runs inside one try block, so a failure there prints its stack trace
 * and returns the partly filled view.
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
import com.lorrilix.imt.models.TvShowSeasonModel;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.lorrilix.imt.utils.ScrollHelper;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows one season's header and its episodes. The season is picked by position from
 * model.getResult(); both arrive through the constructor and are kept in the saved state when the
 * system recreates the fragment.
 */
@SuppressLint("ValidFragment")
public class TvShowSeasonContentFragment extends Fragment implements ApiResponseListener {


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
    HashMap<String,String> params=new HashMap<>();
    public TvShowEpisodeContentModel tvShowEpisodeContentModel;
    private TvShowEpisodeOptionsItemsAdapter mAdapter;
    private ListView mlistView;
    private TvShowSeasonModel model;
    /**
     * Index of the season inside model.getResult(); it must be within range, or every lookup below
     * throws IndexOutOfBoundsException.
     */
    int position;
    private ObjectMapper objectMapper;

    public TvShowSeasonContentFragment() {
    }

    public TvShowSeasonContentFragment(TvShowSeasonModel model,int position) {
        this.model=model;
        this.position =position;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // model and position are restored together, and only after the no-argument constructor
        // left model null.
        if (model == null && savedInstanceState != null) {
            model = (TvShowSeasonModel) savedInstanceState.getSerializable("model");
            position = savedInstanceState.getInt("position");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("model", model);
        // Saved beside the model because the model alone does not say which season was shown.
        outState.putInt("position", position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.fragment_tv_show_list_season, container, false);
        activity = getActivity();
        // Any exception from here to the end of the block, such as a failed MainActivity cast or a
        // bad position, is caught below, and the views set before it stay set.
        try {
            ((MainActivity) activity).hideFilterMenus();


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
            // Sent before the header is filled; it needs activity and an in-range position to read
            // the season id.
            getAllEpisodes();
            // channel_logo is used directly as the image URL, unlike the popular screen, which
            // builds the URL from an image id.
            channelThumbnail.setImageUrl(model.channel_logo, NexgTvApplication.getInstance().getImageLoader());

            // For season_number "2" this shows "#Season # 2"; the count below shows season_episode
            // "10" as "10 Ep".
            showTitle.setText("#Season # " + model.getResult().get(position).season_number);
            episodeCount.setText(model.getResult().get(position).season_episode+ " Ep");

            // Joins the keywords with " , " and no trailing separator; the divider is hidden only
            // when the joined text is blank, not when the list is null.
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
                if (keywords.trim().length() == 0) {
                    view.findViewById(R.id.divider).setVisibility(View.GONE);
                }
            }

            tv_episode.setText("All Episodes");

            thumbnailProgressBar.setVisibility(View.VISIBLE);

            // The spinner shown above stays until a bitmap arrives or the load fails.
            imageLoader.get(model.getResult().get(position).season_image, new ImageLoader.ImageListener() {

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

        }catch (Exception e){
            // After a caught failure the list may have no click listener, and the request may not
            // have been sent.
            e.printStackTrace();
        }

        return view;
    }



    /**
     * Filters episodes by season_id, taken from the selected season, and by show_id; no page or
     * limit is sent, and request code 1 selects the branch in onResponse.
     */
    private void getAllEpisodes(){
        params.put("type","episode");
        params.put("plateform","mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("season_id",model.getResult().get(position)._id);
        params.put("show_id",model.show_id);

        Map<String,String> header=new HashMap<>();
        header.put("appinventiv","streamvendor");
        header.put("authorization", AppSharedPrefrence.getString(activity,AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params,header, this,"LiveTv",1);

    }


    @Override
    public void onResponse(String response, int requestCode) {
        // Late replies are dropped once the fragment is detached or the activity is finishing.
        if (requestCode == 1 && isAdded() && !activity.isFinishing()) {
            objectMapper=new ObjectMapper();

            try {
                tvShowEpisodeContentModel=objectMapper.readValue(response,TvShowEpisodeContentModel.class);

                // The same adapter type as the popular screen, here built with the season model
                // rather than a show model.
                mAdapter=new TvShowEpisodeOptionsItemsAdapter(activity,tvShowEpisodeContentModel,model);

                mlistView.setAdapter(mAdapter);

                ScrollHelper.getListViewSize(mlistView);




            } catch (IOException e) {
                // On a parse failure the list stays without an adapter and shows no rows.
                e.printStackTrace();
            }
        }
        // Hidden after every reply, whatever the request code.
        bar.setVisibility(View.GONE);

    }

    @Override
    public void onError(String error, int requestCode) {
        // A failure only hides the loading bar; no empty-state text is shown.
        if (!isAdded() || activity.isFinishing()) {
            return;
        }
        bar.setVisibility(View.GONE);


    }


}
