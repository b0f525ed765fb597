/*
 * Shows the signed-in user's playlists as tabs in a pager, with one page for each playlist the
 * server returns. onCreateView inflates the layout and sends a GET request carrying the stored
 * session id. The reply arrives in onResponse, which parses it and, on code 200 with a non-empty
 * list, builds the adapter and tab strip through intViewPager. Page changes then show or hide the
 * activity's delete-playlist button, which is kept hidden for a playlist named "default".
 * getPlayListId and notifyAdapter forward to whichever page is current.
 */
package com.lorrilix.imt.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lorrilix.imt.R;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.adapters.MyPlayListContainerAdapter;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.PlayListArrayListModel;
import com.lorrilix.imt.models.PlayListModel;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.lorrilix.imt.utils.MyViewPager;
import com.lorrilix.imt.utils.PagerSlidingTabStrip;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPlayListContainerFragment extends BasePagerFragment implements ApiResponseListener {

    /**
     * Query parameters for the playlist request, held as a field, so each call to getPlayList
     * overwrites the same three keys.
     */
    private HashMap<String, String> params = new HashMap<>();
    private PagerSlidingTabStrip tabs;
    private MyPlayListContainerAdapter adapter;
    private ObjectMapper objectMapper;
    private Activity activity;
    private ProgressBar bar;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_playlist_container, container, false);
        activity = getActivity();
        bar = (ProgressBar) view.findViewById(R.id.pbar);
        getPlayList();
        pager = (MyViewPager) view.findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        ((MainActivity) activity).hideDeletePlayListButton();

        return view;
    }

    /**
     * Builds the request from action, platform and catalogue parameters, and uses the stored OTP
     * session id as the authorization header. The reply comes back to onResponse or onError with
     * request code 1.
     */
    public void getPlayList() {
        params.put("action", "getplaylist");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.PLAYLIST.path, params, header, this, "playlist", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) {

        // Skips all view work if the fragment is detached or the activity is closing, because its
        // views and resources may no longer be usable.
        if (!isAdded() || activity.isFinishing())
            return;
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            final PlayListArrayListModel model = objectMapper.readValue(response, PlayListArrayListModel.class);
            if (model.error_code == 200) {
                final List<PlayListModel> menuList = model.getResult();

                // With an empty result the pager gets no adapter and the tabs are left as they
                // are, so only the progress bar is hidden.
                if (menuList.size() > 0) {
                    intViewPager(menuList);

                }
            }
            // Runs for any parsed reply, including non-200 codes. A parse failure hides it below.
            bar.setVisibility(View.GONE);
        } catch (IOException e) {
            e.printStackTrace();
            bar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        if (!isAdded() || activity.isFinishing())
            return;
        tabs.setVisibility(View.INVISIBLE);
        bar.setVisibility(View.GONE);
    }

    /**
     * The adapter is set on the pager before tabs.setViewPager, so the strip has pages to build
     * its tabs from.
     */
    private void intViewPager(final List<PlayListModel> menuList) {
        tabs.setVisibility(View.VISIBLE);
        adapter = new MyPlayListContainerAdapter(getChildFragmentManager(), menuList);

        pager.setAdapter(adapter);
        tabs.isRestrictTabClick(false);
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));
        // Setting the limit to the number of playlists keeps every page alive once it is built,
        // instead of destroying it when it scrolls out of range.
        pager.setOffscreenPageLimit(menuList.size());
        tabs.setViewPager(pager);
        tabs.changeBackGroundColor();

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // During a drag, position is the leftmost visible page, so the button follows that
                // page's playlist. A name equal to "default" in any letter case hides it.
                if (menuList.get(position).getName().equalsIgnoreCase("default")) {
                    ((MainActivity)activity).hideDeletePlayListButton();
                }
                else{
                    ((MainActivity)activity).showDeletePlayListButton();
                }
            }

            @Override
            public void onPageSelected(int position) {
                tabs.updateTabStyles(true);
                // Applies the same rule as onPageScrolled once a page settles. For example,
                // selecting a page whose playlist is named "Default" hides the button.
                if (menuList.get(position).getName().equalsIgnoreCase("default")) {
                    ((MainActivity)activity).hideDeletePlayListButton();
                }
                else{
                    ((MainActivity)activity).showDeletePlayListButton();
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

        if (activity instanceof AppCompatActivity) {

            ((MainActivity) activity).setScreenTitle(getString(R.string.my_playlist));
        }
    }

    /**
     * Reapplies the same title as onActivityCreated, for callers outside the lifecycle.
     */
    public void setFragmentTitle() {

        if (activity instanceof AppCompatActivity) {

            ((MainActivity) activity).setScreenTitle(getString(R.string.my_playlist));
        }
    }

    /**
     * Looks up the page currently shown and casts it to FragmentPlayList. The adapter exists only
     * after a successful playlist response has run intViewPager.
     */
    public void getPlayListId(){
        Fragment fr = adapter.getRegisteredFragment(pager.getCurrentItem());
        ((FragmentPlayList) fr).getPlayListId();
    }

    /**
     * Uses the same current-page lookup as getPlayListId and forwards notifyAdapter to that page.
     */
    public void notifyAdapter(){
        Fragment fr = adapter.getRegisteredFragment(pager.getCurrentItem());
        ((FragmentPlayList) fr).notifyAdapter();
    }

}
