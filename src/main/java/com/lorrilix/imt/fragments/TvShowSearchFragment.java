/*
 * Searches episodes by text and lists the matches, handing a tapped episode to the hosting
 * MainActivity for playback. The list, loading bar, refresh layout and empty-state views come from
 * BaseListFragment. onCreate restores the search text when the fragment is recreated.
 * onActivityCreated sends the request and installs the click listener, and onResponse parses the
 * reply into tvShowEpisodeContentModel, which that listener then reads by row position. An empty
 * result, an unparseable reply and a failed request all show the same "nothing" empty state.
 */
package com.lorrilix.imt.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.adapters.TvShowSearchOptionsItemsAdapter;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.AssetResponseModel;
import com.lorrilix.imt.models.TvShowEpisodeContentModel;
import com.lorrilix.imt.models.TvShowEpisodeModel;
import com.lorrilix.imt.models.TvShowModel;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TvShowSearchFragment extends BaseListFragment implements ApiResponseListener {


    private Activity activity;
    private AssetResponseModel assetResponseModel;
    TvShowEpisodeModel episodeModel;
    HashMap<String,String> params=new HashMap<>();
    public TvShowEpisodeContentModel tvShowEpisodeContentModel;
    private TvShowSearchOptionsItemsAdapter mAdapter;
    private TvShowModel model;
    private String search_name;
    /**
     * Created once and reused for every reply.
     */
    private ObjectMapper objectMapper=new ObjectMapper();


    public TvShowSearchFragment() {
    }

    /**
     * search_name is kept in the saved state when the system recreates the fragment. Otherwise the
     * no-argument constructor leaves search_name null, and that null is what getAllEpisodes puts
     * under "search_text".
     */
    public TvShowSearchFragment(String text) {
        this.search_name =text;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved text is read only when the no-argument constructor left search_name null.
        if (search_name == null && savedInstanceState != null) {
            search_name = savedInstanceState.getString("search_name");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("search_name", search_name);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assigned before getAllEpisodes, which needs it for the session preference and as the
        // request context.
        activity = getActivity();
        getAllEpisodes();
        // The pull-to-refresh indicator is switched off at once; the search reports progress
        // through bar instead.
        swipeRefreshLayout.setRefreshing(false);

        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (activity instanceof MainActivity) {
                    // Row positions match getResult() indexes because the adapter is built from
                    // this same model.
                    episodeModel = tvShowEpisodeContentModel.getResult().get(position);
                    ((MainActivity) activity).charge_code=episodeModel.code;
                    ((MainActivity) activity).asset_id=episodeModel._id;
                    ((MainActivity) activity).isResume=false;
                    ((MainActivity) activity).currentTab = "4";
                    ((MainActivity) activity).iv_clicked_image=(ImageView) view.findViewById(R.id.thumbnail);
                    ((MainActivity)activity).packs=episodeModel.getPacks();

                    ((MainActivity) activity).getVideoUrlFromChargeCode();

                }
            }
        });
    }

    private void getAllEpisodes(){
        // On a repeat call, for example when the view is rebuilt and onActivityCreated runs again,
        // the old results are emptied before the new request goes out.
        if (tvShowEpisodeContentModel!=null){
            tvShowEpisodeContentModel.getResult().clear();
        }
        params.put("type","episode");
        params.put("plateform","mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        params.put("search_text",search_name);

        Map<String,String> header=new HashMap<>();
        header.put("appinventiv","streamvendor");
        header.put("authorization", AppSharedPrefrence.getString(activity,AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params,header, this,"LiveTv",1);

    }


    @Override
    public void onResponse(String response, int requestCode) {
        if (requestCode == 1) {
            // Replies for request code 1 are dropped once the fragment is detached or the activity
            // is finishing.
            if (!isAdded() || activity.isFinishing()) {
                return;
            }
            try {
                tvShowEpisodeContentModel=objectMapper.readValue(response,TvShowEpisodeContentModel.class);

                mAdapter=new TvShowSearchOptionsItemsAdapter(activity,tvShowEpisodeContentModel,model);

                mlistView.setAdapter(mAdapter);
                // The adapter is attached even for zero results, so the list is empty and the
                // empty state explains why.
                if (tvShowEpisodeContentModel.getResult().size()==0){
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(getResources().getString(R.string.nothing));
                }



            } catch (IOException e) {
                // An unparseable reply is shown the same way as an empty result.
                e.printStackTrace();
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText(getResources().getString(R.string.nothing));


            }
            // Hidden only for request code 1; onError hides the bar for every code.
            bar.setVisibility(View.GONE);

        }

    }

    @Override
    public void onError(String error, int requestCode) {
        if (!isAdded() || activity.isFinishing()) {
            return;
        }
        // Only the search request shows the empty state; other codes just hide the bar.
        if (requestCode==1){
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText(getResources().getString(R.string.nothing));
        }
        bar.setVisibility(View.GONE);


    }


}
