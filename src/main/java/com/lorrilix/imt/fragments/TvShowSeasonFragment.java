/*
 * Shows one TV show's header and the list of its seasons, then hands a tapped row to the main
 * activity. The show model comes through the constructor or, after recreation, from the saved
 * state in onCreate. onCreateView fills the header from it and starts the season request, with
 * this fragment as listener. onResponse parses the reply, copies the show's name, id, logo and
 * keywords onto the parsed season model, and gives it to the list adapter. A row click passes that
 * same season model and the row position to MainActivity.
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
import com.lorrilix.imt.adapters.TvShowSeasonOptionsItemsAdapter;
import com.lorrilix.imt.application.NexgTvApplication;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.TvShowModel;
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
 * The show comes in through the constructor rather than the arguments bundle, so the lint check
 * for fragment constructors is suppressed; it is kept in the saved state when the system recreates
 * the fragment through the no-argument one. Only "type" is read from the arguments.
 */
@SuppressLint("ValidFragment")
public class TvShowSeasonFragment extends Fragment implements ApiResponseListener {

    /**
     * Request query values kept as a field and refilled by getAllSeasons; each put replaces the
     * earlier value for the same key.
     */
    HashMap<String, String> params = new HashMap<>();
    /**
     * List spinner, hidden when the season request ends in either onResponse or onError.
     */
    ProgressBar bar;
    /**
     * Host activity captured in onCreateView; getAllSeasons and the callbacks use it to read
     * preferences, build the adapter and cast to MainActivity.
     */
    private Activity activity;
    private ListView mlistView;
    private TvShowSeasonOptionsItemsAdapter mAdapter;

    /**
     * Show being displayed; onCreateView dereferences it with no null check, so a null here sends
     * control to the catch block and leaves the rest of the setup undone.
     */
    private TvShowModel model;
    ImageLoader imageLoader;
    private TextView showTitle;
    private TextView episodeCount;
    private ImageView thumbnailIV;
    private ProgressBar thumbnailProgressBar;
    public NetworkImageView channelThumbnail;
    private TextView tv_type,tv_episode;
    /**
     * Used when the system recreates the fragment; model then stays null until onCreate reads it
     * back from the saved state.
     */
    public TvShowSeasonFragment() {
    }

    public TvShowSeasonFragment(TvShowModel model) {
        this.model = model;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A model passed to the constructor wins; the saved copy is read only when none was given,
        // and a first start has no saved state at all.
        if (model == null && savedInstanceState != null) {
            model = (TvShowModel) savedInstanceState.getSerializable("model");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "model" key that onCreate reads back.
        outState.putSerializable("model", model);
    }
    public TvShowSeasonModel tvShowSeasonModel;
    TextView emptyText;
    /**
     * Lower-cased "type" argument that labels the episode line; it stays empty if onCreateView
     * fails before reading it.
     */
    public String type = "";
    private ObjectMapper objectMapper;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_show_list_season, container, false);
        activity = getActivity();
        // Everything below sits in one catch-all block: any failure, such as a missing "type"
        // argument, is printed, and the partly bound view is still returned.
        try {
            ((MainActivity) activity).hideFilterMenus();
            type = getArguments().getString("type").toLowerCase();
            thumbnailIV = (ImageView) view.findViewById(R.id.thumbnail);
            thumbnailProgressBar = (ProgressBar) view.findViewById(R.id.pb_thumbnail);
            mlistView = (ListView) view.findViewById(R.id.listView);
            bar = (ProgressBar) view.findViewById(R.id.bar);
            imageLoader = NexgTvApplication.getInstance().getImageLoader();
            showTitle = (TextView) view.findViewById(R.id.tv_show_title);
            episodeCount = (TextView) view.findViewById(R.id.tv_season);
            tv_type = (TextView) view.findViewById(R.id.tv_type);
            tv_episode = (TextView) view.findViewById(R.id.tv_episode);
            channelThumbnail = (NetworkImageView) view.findViewById(R.id.iv_channel_logo);
            // Issued only after activity and the list views are assigned, because the request
            // reads the session id through activity and the reply fills mlistView and bar.
            getAllSeasons();
            channelThumbnail.setImageUrl(model.channel_logo, NexgTvApplication.getInstance().getImageLoader());
            showTitle.setText(model.tvshow_name);
            // For example, 3 seasons and 24 episodes give "3  Seasons,24 Ep", with the two spaces
            // as written.
            episodeCount.setText(model.total_season+"  Seasons,"+model.total_episode+" Ep");

            String keywords = "";
            // Joins keywords with " , " and adds none after the last, so ["Drama", "Comedy"]
            // becomes "Drama , Comedy". A null list leaves the label's layout text; an empty list
            // sets an empty string.
            if(model.tvshow_keywords_name != null){
                for (int i = 0; i < model.tvshow_keywords_name.size(); i++) {
                    if(i == model.tvshow_keywords_name.size()-1) {
                        keywords += model.tvshow_keywords_name.get(i);
                    } else {
                        keywords = keywords + model.tvshow_keywords_name.get(i)+" , ";
                    }
                }
                tv_type.setText(keywords);
            }
            // Capitalises only the first letter, so a type of "episodes" shows "All Episodes". An
            // empty type throws here, and the catch below absorbs it, leaving the thumbnail and
            // the click listener unset.
            tv_episode.setText("All "+type.substring(0,1).toUpperCase() + type.substring(1,type.length()));

            // The spinner hides only when a bitmap arrives or the load fails; a callback with no
            // bitmap, such as Volley's immediate one for an uncached image, leaves it showing.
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
            // Rows exist only after onResponse sets the adapter, so tvShowSeasonModel is already
            // filled when a click hands it and the row position to MainActivity.
            mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((MainActivity) activity).loadTvShowSeasonContentFragment(tvShowSeasonModel,position);
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Builds the GET for this show's seasons, with the show id from model and the stored session
     * id as authorization, and registers this fragment for the reply under request code 2.
     */
    private void getAllSeasons() {
        params.put("type", "episode");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("show_id", model._id);
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.SEASON.path, params, header, this, "LiveTv", 2);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Drops replies that arrive after the fragment has left its activity or while the activity
        // is finishing, since the views below would no longer be shown.
        if (!isAdded() || activity.isFinishing())
            return;
        objectMapper = new ObjectMapper();
        try {
            // The show's own fields are copied onto the parsed model next, so the adapter and the
            // season content fragment receive them together with the seasons.
            tvShowSeasonModel = objectMapper.readValue(response, TvShowSeasonModel.class);
            tvShowSeasonModel.name = model.tvshow_name;
            tvShowSeasonModel.show_id = model._id;
            tvShowSeasonModel.channel_logo = model.channel_logo;
            tvShowSeasonModel.tvshow_keywords_name = model.tvshow_keywords_name;

            mAdapter = new TvShowSeasonOptionsItemsAdapter(activity, tvShowSeasonModel);
            mlistView.setAdapter(mAdapter);
            ScrollHelper.getListViewSize(mlistView);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Also reached after a parse failure, so an unreadable reply still hides the spinner.
        bar.setVisibility(View.GONE);
    }

    @Override
    public void onError(String error, int requestCode) {
        if (!isAdded() || activity.isFinishing())
            return;
        // Only the spinner is hidden; the list stays empty and no message is shown.
        bar.setVisibility(View.GONE);
    }
}
