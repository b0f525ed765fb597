/*
 * Hosts every section of the app as a fragment in R.id.content_frame, together with the toolbar,
 * drawer, bottom tabs and a video player overlay. Drawer items and tabs both go through
 * onBottomTab and loadFragment, and a back-stack listener calls restoreFragmentTitle after each
 * change so the action bar matches the fragment now shown. Fragments set the public fields such as
 * asset_id, charge_code and playListId and then call into this activity, which sends the network
 * requests through ApiCall with itself as listener. onResponse tells the replies apart by their
 * REQ_* codes and moves on to playback, playlist dialogs or the filter dialog. Filter choices are
 * kept in shared preferences under a per-section prefix followed by "language" or "genre".
 */
package com.lorrilix.imt.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.fragments.EPGFragments;
import com.lorrilix.imt.fragments.FragmentsCatchUpMenu;
import com.lorrilix.imt.fragments.HomeFragment;
import com.lorrilix.imt.fragments.MovieCategoryFragment;
import com.lorrilix.imt.fragments.MyPlayListContainerFragment;
import com.lorrilix.imt.fragments.OriginalFragment;
import com.lorrilix.imt.fragments.QualityDialogFragment;
import com.lorrilix.imt.fragments.TvGuideFragment;
import com.lorrilix.imt.fragments.TvShowSeasonContentFragment;
import com.lorrilix.imt.fragments.TvShowsContainerFragment;
import com.lorrilix.imt.fragments.TvShowSearchFragment;
import com.lorrilix.imt.fragments.TvShowsEpisodeContainerFragment;
import com.lorrilix.imt.fragments.TvShowsFragment;
import com.lorrilix.imt.interfaces.ApiResponseListener;
import com.lorrilix.imt.models.ChannelModel;
import com.lorrilix.imt.models.TvShowModel;
import com.lorrilix.imt.models.TvShowSeasonModel;
import com.lorrilix.imt.payment.SelectPackActivity;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.lorrilix.imt.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hub screen: toolbar, drawer, bottom tabs, the content frame every section replaces, and the player.
 */
public class MainActivity extends AppCompatActivity implements ApiResponseListener,
        QualityDialogFragment.QualityChangeListener {

    /**
     * Each request passes one of these codes to ApiCall, which hands it back to onResponse to
     * choose the handler, so the values must stay distinct.
     */
    private static final int REQ_STREAM = 1, REQ_PLAYLISTS = 2, REQ_ADD = 3, REQ_FILTERS = 4, REQ_DELETE = 5;
    /** The bottom tabs, in the order the drawer lists their sections after its own items. */
    private static final int[] TAB_IDS = {R.id.bt_home, R.id.bt_original, R.id.bt_tv_shows, R.id.bt_movies, R.id.bt_tv_guide};

    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    /**
     * Set by fragments before they call in: getVideoUrlFromChargeCode sends charge_code and
     * asset_id, addToPlayList sends asset_id, and the delete dialog sends playListId. packs is
     * what the pack screen gets when a stream reply carries no "packs" of its own.
     */
    public String asset_id = "", charge_code = "", packs = "", currentTab = "", playListId = "";
    /**
     * isEpisode is set to true by loadTvShowContentFragment and decides which fields the episode
     * search dialog shows.
     */
    public boolean isResume, isEpisode;
    public ImageView iv_clicked_image;

    private TextView tv_title;
    private Spinner sp_action_bar;
    private ImageView iv_filter, iv_delete_playlist, iv_search;
    private View lin_menus, bottom_tab, rel_player;
    private VideoView videoView;
    /**
     * Quality list from the last stream reply, with a "name" and a "url" per entry. When it is
     * null or empty the quality button is hidden, so showQualityDialog is only reachable with
     * entries present.
     */
    private JSONArray qualities;
    /**
     * Index into qualities of the stream now playing. It is -1 right after playVideo, meaning the
     * reply's default "url" is playing.
     */
    private int currentQuality;
    /**
     * Section prefix taken when the filter request is sent, so showFilterDialog and applyFilter
     * read and write the keys of the section that asked.
     */
    private String filterModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        tv_title = (TextView) findViewById(R.id.tv_title);
        sp_action_bar = (Spinner) findViewById(R.id.sp_action_bar);
        iv_filter = (ImageView) findViewById(R.id.iv_filter);
        iv_delete_playlist = (ImageView) findViewById(R.id.iv_delete_playlist);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        lin_menus = findViewById(R.id.lin_menus);
        bottom_tab = findViewById(R.id.bottom_tab);
        rel_player = findViewById(R.id.rel_player);
        videoView = (VideoView) findViewById(R.id.video_view);

        // syncState draws the toolbar's drawer icon to match the drawer's current open or closed
        // state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // Positions 0 to 3 are the drawer's own items, and the following positions map onto
        // TAB_IDS in onDrawerItem, so R.array.drawer_items must keep that order.
        ListView drawerList = (ListView) findViewById(R.id.lv_drawer);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_items)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(Gravity.START);
                onDrawerItem(position);
            }
        });

        View.OnClickListener tabClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomTab(v.getId());
            }
        };
        // All tabs share one listener, and onBottomTab tells them apart by view id.
        for (int id : TAB_IDS)
            findViewById(id).setOnClickListener(tabClick);

        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFilters();
            }
        });
        iv_delete_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeletePlayList();
            }
        });
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEpisodeSearch();
            }
        });
        findViewById(R.id.tv_quality).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQualityDialog();
            }
        });
        findViewById(R.id.tv_player_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlayListFromPlayer();
            }
        });
        findViewById(R.id.tv_close_player).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePlayer();
            }
        });

        // Every push or pop of the back stack goes through restoreFragmentTitle, which is how the
        // toolbar follows the visible fragment after a back press.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                restoreFragmentTitle();
            }
        });
        // After a recreation the fragment manager restores the previous fragment itself, so adding
        // Home again would stack a second copy. The first Home is not put on the back stack, so
        // backing out of it leaves the activity.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new HomeFragment()).commit();
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Replaces the content frame with fragment, keeping the previous screen on the back stack. */
    public void loadFragment(Fragment fragment) {
        // Each tab or drawer tap pushes a new entry, even for the section already shown, so back
        // retraces every tap. commit only schedules the transaction, and getCurrentFragment still
        // returns the old fragment until it runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
                .addToBackStack(null).commit();
    }

    /**
     * Any id other than the first four, bt_tv_guide included, opens the TV guide.
     */
    private void onBottomTab(int id) {
        if (id == R.id.bt_home) loadFragment(new HomeFragment());
        else if (id == R.id.bt_original) loadFragment(new OriginalFragment());
        else if (id == R.id.bt_tv_shows) loadFragment(new TvShowsContainerFragment());
        else if (id == R.id.bt_movies) loadFragment(new MovieCategoryFragment());
        else loadTVGuideFragment();
    }

    /**
     * Positions from 4 on index TAB_IDS at position - 4; for example, position 5 gives
     * bt_original. Any position past 8 would fall outside the array.
     */
    private void onDrawerItem(int position) {
        switch (position) {
            case 0:
                startActivity(new Intent(this, MyProfileActivity.class));
                break;
            case 1:
                loadFragment(new MyPlayListContainerFragment());
                break;
            case 2:
                startActivity(new Intent(this, VouchersActivity.class));
                break;
            case 3:
                // Empty charge code and packs open pack selection without a particular asset.
                startActivity(new Intent(this, SelectPackActivity.class).putExtra("charge_code", "").putExtra("packs", ""));
                break;
            default:
                onBottomTab(TAB_IDS[position - 4]);
        }
    }

    /** Restores the action bar of the screen shown after a back-stack change. */
    private void restoreFragmentTitle() {
        // The generic hiding below runs before the per-fragment calls, so an icon a fragment's
        // setFragmentTitle shows again stays visible.
        Fragment fr = getCurrentFragment();
        // Sections that getFilterModule does not name lose the filter icon.
        if (getFilterModule() == null) hideFilterMenus();
        // Episode search is offered only on the TV shows list and on a show's episode screen.
        iv_search.setVisibility(fr instanceof TvShowsEpisodeContainerFragment || fr instanceof TvShowsContainerFragment
                ? View.VISIBLE : View.GONE);
        if (!(fr instanceof MyPlayListContainerFragment)) hideDeletePlayListButton();
        if (fr instanceof HomeFragment) ((HomeFragment) fr).setFragmentTitle();
        else if (fr instanceof OriginalFragment) ((OriginalFragment) fr).setFragmentTitle();
        else if (fr instanceof TvShowsContainerFragment) {
            ((TvShowsContainerFragment) fr).setFragmentTitle();
            ((TvShowsContainerFragment) fr).hideTvShowFilterIcon();
        } else if (fr instanceof TvGuideFragment) {
            // Sections without their own setFragmentTitle call get their title and colours here
            // through setSectionBar.
            setSectionBar(getString(R.string.tv_guide), R.color.tab_tv_guide, R.color.tab_tv_guide_dark);
            ((TvGuideFragment) fr).setFragmentTitle();
            ((TvGuideFragment) fr).showOrHideFilterIcon();
        } else if (fr instanceof MovieCategoryFragment) {
            setSectionBar(getString(R.string.movies), R.color.tab_movies, R.color.tab_movies_dark);
            hideActionBarMenus();
        } else if (fr instanceof TvShowsEpisodeContainerFragment)
            ((TvShowsEpisodeContainerFragment) fr).setFragmentTitle();
        else if (fr instanceof TvShowsFragment) ((TvShowsFragment) fr).setFragmentTitle();
        else if (fr instanceof MyPlayListContainerFragment) {
            setSectionBar(getString(R.string.my_playlist), R.color.colorPrimary, R.color.colorPrimaryDark);
            hideFilterMenus();
        } else if (fr instanceof EPGFragments)
            hideActionBarMenus();
    }

    /**
     * Applies a section's title, toolbar colour and status bar colour, then hides the spinner and
     * shows the bottom tabs.
     */
    private void setSectionBar(String title, int color, int darkColor) {
        setScreenTitle(title);
        toolbar.setBackgroundColor(getResources().getColor(color));
        drawerLayout.setStatusBarBackground(darkColor);
        hideScreenDropdown();
        showBottomTab();
    }

    @Override
    public void onBackPressed() {
        // Back closes things in this order: the drawer, then the player, then the episode search
        // list; only when none of these is open does it pop the back stack or leave.
        Fragment fr = getCurrentFragment();
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (rel_player.getVisibility() == View.VISIBLE) {
            closePlayer();
        } else if (fr instanceof TvShowsEpisodeContainerFragment
                && ((TvShowsEpisodeContainerFragment) fr).isSearchListVisible()) {
            ((TvShowsEpisodeContainerFragment) fr).hideSearchListView();
        } else {
            super.onBackPressed();
        }
    }

    public void setScreenTitle(String title) {
        tv_title.setText(title);
    }

    public Spinner getSpinnnerInActionBar() {
        return sp_action_bar;
    }

    public void hideScreenDropdown() {
        sp_action_bar.setVisibility(View.GONE);
    }

    /**
     * show also makes the menu container visible, while hiding removes only the icon and leaves
     * the container as it is.
     */
    public void filterIcon(boolean show) {
        if (show) lin_menus.setVisibility(View.VISIBLE);
        iv_filter.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Marks the filter icon when a stored filter is in force. */
    public void isFilterApplied(boolean applied) {
        // Tints the filter icon with R.color.filter_on while a filter applies, and white
        // otherwise.
        iv_filter.setColorFilter(applied ? getResources().getColor(R.color.filter_on) : Color.WHITE);
    }

    public void hideFilterMenus() {
        iv_filter.setVisibility(View.GONE);
    }

    public void hideActionBarMenus() {
        lin_menus.setVisibility(View.GONE);
    }

    public void showActionBarMenus() {
        lin_menus.setVisibility(View.VISIBLE);
    }

    public void showBottomTab() {
        bottom_tab.setVisibility(View.VISIBLE);
    }

    public void hideBottomTab() {
        bottom_tab.setVisibility(View.GONE);
    }

    public void showDeletePlayListButton() {
        lin_menus.setVisibility(View.VISIBLE);
        iv_delete_playlist.setVisibility(View.VISIBLE);
    }

    public void hideDeletePlayListButton() {
        iv_delete_playlist.setVisibility(View.GONE);
    }

    public void loadTVGuideFragment() {
        loadFragment(new TvGuideFragment());
    }

    public void loadTvShowContentFragment(TvShowModel model, String from) {
        // isEpisode must be set before the fragment is shown, because showEpisodeSearch reads it
        // to choose the dialog fields.
        isEpisode = true;
        loadFragment(new TvShowsEpisodeContainerFragment(model, from));
    }

    public void loadTvShowSeasonContentFragment(TvShowSeasonModel model, int position) {
        loadFragment(new TvShowSeasonContentFragment(model, position));
    }

    public void showChannelWeeklySchedule(ChannelModel channelModel) {
        // Channels without a channel_code fall back to their code field.
        loadFragment(new FragmentsCatchUpMenu(channelModel.channel_name,
                channelModel.channel_code != null ? channelModel.channel_code : channelModel.code));
    }

    /**
     * Builds a new map on each call and reads the session id from preferences at that moment, so a
     * session stored after sign-in is used straight away.
     */
    private Map<String, String> getHeader() {
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        return header;
    }

    /** Asks the backend for the stream of charge_code/asset_id and plays it, or offers the packs. */
    public void getVideoUrlFromChargeCode() {
        // The reply comes back to onResponse as REQ_STREAM: code 200 starts playVideo and code 204
        // opens pack selection.
        HashMap<String, String> params = new HashMap<>();
        params.put("charge_code", charge_code);
        params.put("asset_id", asset_id);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        ApiCall.getInstance().makeGetRequest(this, ApiConstants.API_ADDRESS.STREAM_URL.path, params, getHeader(), this, "stream", REQ_STREAM);
    }

    private void playVideo(JSONObject result) throws JSONException {
        // optJSONArray returns null when "qualities" is missing, and the quality button is hidden
        // in that case.
        qualities = result.optJSONArray("qualities");
        currentQuality = -1;
        rel_player.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_quality).setVisibility(qualities != null && qualities.length() > 0 ? View.VISIBLE : View.GONE);
        // getString throws when "url" is missing, and onResponse catches that before any playback
        // starts, though the player overlay is already visible.
        videoView.setVideoURI(toUri(result.getString("url")));
        videoView.start();
    }

    /** Stream addresses may be relative to the backend. */
    private Uri toUri(String url) {
        // A leading slash is dropped and the rest appended to the base URL: "/media/a.m3u8"
        // becomes the base URL followed by "media/a.m3u8". Any other string is parsed as it is.
        return Uri.parse(url.startsWith("/") ? ApiConstants.getBaseUrl() + url.substring(1) : url);
    }

    private void closePlayer() {
        // Stopping playback before hiding keeps audio from continuing behind the hidden overlay.
        videoView.stopPlayback();
        rel_player.setVisibility(View.GONE);
    }

    private void showQualityDialog() {
        // Dialog labels are each entry's "name" in array order, so the index the dialog returns is
        // also the index into qualities.
        CharSequence[] names = new CharSequence[qualities.length()];
        for (int i = 0; i < names.length; i++)
            names[i] = qualities.optJSONObject(i).optString("name");
        QualityDialogFragment dialog = new QualityDialogFragment(names);
        Bundle bundle = new Bundle();
        // The dialog gets currentQuality as "position", which is -1 while the default stream
        // plays.
        bundle.putInt("position", currentQuality);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "quality");
    }

    @Override
    public void onQualityChangeClick(int position) {
        // A negative position or the quality already playing changes nothing.
        if (position < 0 || position == currentQuality)
            return;
        currentQuality = position;
        // The playback position is read before the source is replaced and sought to afterwards, so
        // switching quality continues from the same point.
        int at = videoView.getCurrentPosition();
        videoView.setVideoURI(toUri(qualities.optJSONObject(position).optString("url")));
        videoView.seekTo(at);
        videoView.start();
    }

    public void getPlayListFromPlayer() {
        getPlayList("");
    }

    /** Lets the user add asset_id to one of their playlists or to a new one. */
    public void getPlayList(String type) {
        // The reply arrives as REQ_PLAYLISTS and opens showPlayListPicker.
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getplaylist");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        ApiCall.getInstance().makeGetRequest(this, ApiConstants.API_ADDRESS.PLAYLIST.path, params, getHeader(), this, "playlist", REQ_PLAYLISTS);
    }

    private void showPlayListPicker(JSONArray lists) {
        // One entry more than there are playlists: with two playlists, names has length 3, taps on
        // 0 or 1 add to that playlist, and a tap on 2 asks for a new name.
        final String[] names = new String[lists.length() + 1];
        for (int i = 0; i < lists.length(); i++)
            names[i] = lists.optJSONObject(i).optString("name");
        names[lists.length()] = getString(R.string.new_playlist);
        new AlertDialog.Builder(this).setTitle(R.string.add_to_playlist)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < names.length - 1) addToPlayList(names[which]);
                        else askPlayListName();
                    }
                }).show();
    }

    private void askPlayListName() {
        final EditText et_name = new EditText(this);
        new AlertDialog.Builder(this).setTitle(R.string.new_playlist).setView(et_name)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = et_name.getText().toString().trim();
                        // A blank or whitespace-only name is ignored without a message.
                        if (name.length() > 0) addToPlayList(name);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Adding and creating are the same request, keyed by playlist name. The REQ_ADD reply shows
     * the server's message and refreshes the playlist screen if it is visible.
     */
    private void addToPlayList(String name) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "addtoplaylist");
        params.put("playlist_name", name);
        params.put("asset_id", asset_id);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.PLAYLIST.path, params, getHeader(), this, "playlist", REQ_ADD);
    }

    private void confirmDeletePlayList() {
        // Deletion is only offered from the playlist screen.
        Fragment fr = getCurrentFragment();
        if (!(fr instanceof MyPlayListContainerFragment))
            return;
        ((MyPlayListContainerFragment) fr).getPlayListId();
        new AlertDialog.Builder(this).setMessage(R.string.delete_playlist)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("action", "deleteplaylist");
                        // playListId is read when OK is tapped, not when the dialog opens.
                        params.put("playlist_id", playListId);
                        ApiCall.getInstance().makePostRequest(MainActivity.this, ApiConstants.API_ADDRESS.PLAYLIST.path,
                                params, getHeader(), MainActivity.this, "playlist", REQ_DELETE);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /** Searches all episodes from TV Shows, or the shown show's episodes by number and date, or by season. */
    private void showEpisodeSearch() {
        // There are two modes: from the TV shows list, a free-text search opens
        // TvShowSearchFragment; from a show's episode screen, the fragment searches by episode
        // number and date or by season.
        final Fragment fr = getCurrentFragment();
        if (fr instanceof TvShowsContainerFragment) {
            final EditText et_text = new EditText(this);
            new AlertDialog.Builder(this).setTitle(R.string.search_episodes).setView(et_text)
                    .setPositiveButton(R.string.search_episodes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The trimmed text is passed on even when it is empty.
                            loadFragment(new TvShowSearchFragment(et_text.getText().toString().trim()));
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
            return;
        }
        if (!(fr instanceof TvShowsEpisodeContainerFragment))
            return;
        final View view = getLayoutInflater().inflate(R.layout.dialog_episode_search, null);
        final EditText et_episode = (EditText) view.findViewById(R.id.et_episode);
        final EditText et_season = (EditText) view.findViewById(R.id.et_season);
        final EditText et_date = (EditText) view.findViewById(R.id.et_date);
        // Episode lists get episode and date fields, and season lists get only the season field;
        // the hidden fields' text still goes to hitServiceOnEpisodeBasis.
        et_episode.setVisibility(isEpisode ? View.VISIBLE : View.GONE);
        et_date.setVisibility(isEpisode ? View.VISIBLE : View.GONE);
        et_season.setVisibility(isEpisode ? View.GONE : View.VISIBLE);
        new AlertDialog.Builder(this).setTitle(R.string.search_episodes).setView(view)
                .setPositiveButton(R.string.search_episodes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((TvShowsEpisodeContainerFragment) fr).hitServiceOnEpisodeBasis(et_episode.getText().toString().trim(),
                                et_season.getText().toString().trim(), et_date.getText().toString());
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /** Filter key prefix of the visible section, or null when it has no filters. */
    private String getFilterModule() {
        // The returned prefix is joined to "language" or "genre" to form preference keys: on Home
        // the keys are "exclusivelanguage" and "exclusivegenre".
        Fragment fr = getCurrentFragment();
        if (fr instanceof HomeFragment) return "exclusive";
        if (fr instanceof OriginalFragment) return "original";
        if (fr instanceof TvShowsContainerFragment) return "tvshow";
        if (fr instanceof TvGuideFragment) return "tvguide";
        return null;
    }

    private void getFilters() {
        // The prefix is taken at request time and reused when the reply builds the dialog.
        filterModule = getFilterModule();
        if (filterModule == null)
            return;
        HashMap<String, String> params = new HashMap<>();
        params.put("type", filterModule);
        ApiCall.getInstance().makeGetRequest(this, ApiConstants.API_ADDRESS.FILTERS.path, params, getHeader(), this, "filters", REQ_FILTERS);
    }

    private void showFilterDialog(JSONObject result) {
        // ids, isLanguage and names are parallel lists, with languages first and genres after, so
        // one index identifies an option in all three.
        final List<String> ids = new ArrayList<>();
        final List<Boolean> isLanguage = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Both stored id lists are joined and wrapped in commas so each id can be tested with its
        // delimiters: with ",a1,b2,g7,", the id "a1" matches ",a1," but "a" does not.
        String stored = "," + AppSharedPrefrence.getString(this, filterModule + "language") + ","
                + AppSharedPrefrence.getString(this, filterModule + "genre") + ",";
        for (String kind : new String[]{"language", "genre"}) {
            JSONArray array = result.optJSONArray(kind);
            // A missing "language" or "genre" array just contributes no options.
            for (int i = 0; array != null && i < array.length(); i++) {
                ids.add(array.optJSONObject(i).optString("_id"));
                names.add(getString(kind.equals("language") ? R.string.language : R.string.genre)
                        + ": " + array.optJSONObject(i).optString("name"));
                isLanguage.add(kind.equals("language"));
            }
        }
        final boolean[] checked = new boolean[ids.size()];
        for (int i = 0; i < checked.length; i++)
            checked[i] = stored.contains("," + ids.get(i) + ",");
        new AlertDialog.Builder(this).setTitle(R.string.filter)
                .setMultiChoiceItems(names.toArray(new CharSequence[0]), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Ticks only update this array; Cancel discards them because only Apply
                        // reads it.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuilder language = new StringBuilder(), genre = new StringBuilder();
                        // Rebuilds one comma-separated list per kind from the ticked options:
                        // languages l1 and l2 with genre g1 give "l1,l2" and "g1".
                        for (int i = 0; i < checked.length; i++) {
                            if (!checked[i]) continue;
                            StringBuilder sb = isLanguage.get(i) ? language : genre;
                            sb.append(sb.length() > 0 ? "," : "").append(ids.get(i));
                        }
                        applyFilter(language.toString(), genre.toString());
                    }
                })
                .setNeutralButton(R.string.clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clear stores empty lists for both kinds and then reloads like Apply.
                        applyFilter("", "");
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    private void applyFilter(String language, String genre) {
        // The choices are stored before the fragment is asked to reload, so its filter request can
        // read them from the same keys.
        AppSharedPrefrence.putString(this, filterModule + "language", language);
        AppSharedPrefrence.putString(this, filterModule + "genre", genre);
        // The icon is marked only when one of the joined id lists is longer than five characters.
        isFilterApplied(language.length() > 5 || genre.length() > 5);
        Fragment fr = getCurrentFragment();
        if (fr instanceof HomeFragment) ((HomeFragment) fr).hitFilterService();
        else if (fr instanceof OriginalFragment) ((OriginalFragment) fr).hitOriginalFilterService();
        else if (fr instanceof TvShowsContainerFragment) ((TvShowsContainerFragment) fr).hitTvShowFilterService();
        else if (fr instanceof TvGuideFragment) ((TvGuideFragment) fr).hitFilterService(this);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (isFinishing())
            return;
        try {
            JSONObject json = new JSONObject(response);
            // A missing error_code reads as 0 and ends up in the generic error toast.
            int code = json.optInt("error_code");
            // Codes 201 and 220 are checked first for every request: they wipe all preferences,
            // the stored session included, and restart at the splash screen.
            if (code == 201 || code == 220) {
                AppSharedPrefrence.clearAllPrefs(this);
                startActivity(new Intent(this, SplashActivity.class));
                finish();
            } else if (requestCode == REQ_STREAM && code == 204) {
                // The pack list from the reply is used when present, and the packs field
                // otherwise.
                startActivity(new Intent(this, SelectPackActivity.class)
                        .putExtra("charge_code", charge_code).putExtra("packs", json.optString("packs", packs)));
            } else if (code != 200) {
                AppUtils.showToast(this, json.optString("error_string"));
            } else if (requestCode == REQ_STREAM) {
                playVideo(json.getJSONObject("result"));
            } else if (requestCode == REQ_PLAYLISTS) {
                showPlayListPicker(json.getJSONArray("result"));
            } else if (requestCode == REQ_ADD) {
                // The server's message is shown on success too, as confirmation.
                AppUtils.showToast(this, json.optString("error_string"));
                if (getCurrentFragment() instanceof MyPlayListContainerFragment)
                    ((MyPlayListContainerFragment) getCurrentFragment()).getPlayList();
            } else if (requestCode == REQ_FILTERS) {
                showFilterDialog(json.getJSONObject("result"));
            } else if (requestCode == REQ_DELETE && getCurrentFragment() instanceof MyPlayListContainerFragment) {
                hideDeletePlayListButton();
                ((MyPlayListContainerFragment) getCurrentFragment()).getPlayList();
            }
        } catch (JSONException e) {
            // Malformed replies or missing "result" values are only logged, and the user gets no
            // message.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        // Every request failure shows the same no-connection message, whatever the request code.
        if (!isFinishing())
            AppUtils.showToast(this, getString(R.string.no_internet_connection));
    }

    private EPGFragments findEpgFragment(FragmentManager fm) {
        // Searches depth-first through each fragment and its child fragment manager and returns
        // the first visible EPGFragments; child managers of fragments that are not added are
        // skipped.
        for (Fragment fr : fm.getFragments()) {
            if (fr instanceof EPGFragments && fr.isVisible())
                return (EPGFragments) fr;
            EPGFragments child = fr.isAdded() ? findEpgFragment(fr.getChildFragmentManager()) : null;
            if (child != null)
                return child;
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EPGFragments epg = findEpgFragment(getSupportFragmentManager());
        // Only request code 2121 is handed on, and only when a visible EPG fragment is found.
        if (requestCode == 2121 && epg != null)
            epg.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EPGFragments epg = findEpgFragment(getSupportFragmentManager());
        // Permission result 215 reaches the EPG fragment as onActivityResult with RESULT_OK and
        // null data, whatever grantResults holds.
        if (requestCode == 215 && epg != null)
            epg.onActivityResult(requestCode, RESULT_OK, null);
    }
}
