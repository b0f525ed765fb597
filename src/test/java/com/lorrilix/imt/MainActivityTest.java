/*
 * Drives MainActivity, signed in from the splash screen before each test, through its drawer, back
 * stack and filter dialogs, and checks every screen against what the server returns for the same
 * query. A finished-request listener copies the URL of each request the app's Volley queue
 * finishes into urls, and requested searches that list to prove that a filter reached a request's
 * query string. The helpers find the fragment in content_frame, its ViewPager, and the pager's
 * pages by the tag FragmentPagerAdapter gives them ("android:switcher:<pager id>:<position>").
 * Tests clear urls before an action so that only the requests that action causes can match.
 */
package com.lorrilix.imt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.fragments.HomeFragment;
import com.lorrilix.imt.fragments.MovieCategoryFragment;
import com.lorrilix.imt.fragments.OriginalFragment;
import com.lorrilix.imt.fragments.TvGuideFragment;
import com.lorrilix.imt.fragments.TvShowsContainerFragment;
import com.lorrilix.imt.fragments.TvShowsEpisodeContainerFragment;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.AppSharedPrefrence;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainActivityTest extends AppTestBase {

    /**
     * Volley may finish requests off the test thread while requested loops over this list, so a
     * copy-on-write list gives each loop a fixed snapshot instead of a
     * ConcurrentModificationException.
     */
    private final List<String> urls = new CopyOnWriteArrayList<>();
    /**
     * Runs once for each request the queue finishes and records its full URL, query string
     * included.
     */
    private final RequestQueue.RequestFinishedListener<Object> record = r -> urls.add(r.getUrl());
    /**
     * The signed-in user's session id, passed to post so that the test's own server queries run as
     * the same user the app shows.
     */
    private String session;
    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        // Registered before sign-in so that requests made while the first screen loads are
        // recorded too.
        ApiCall.getInstance().getRequestQueue(context()).addRequestFinishedListener(record);
        main = signInFromSplash("9876500201");
        session = AppSharedPrefrence.getString(main, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID);
    }

    @After
    public void stopRecording() {
        // The queue comes from ApiCall.getInstance(), so a listener left on it would keep writing
        // into this test's list during later tests.
        ApiCall.getInstance().getRequestQueue(context()).removeRequestFinishedListener(record);
    }

    private Fragment shown() {
        // content_frame holds whichever section the drawer opened last, so this is re-read inside
        // every await condition.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static ViewPager pager(Fragment f) {
        // Returns null until the fragment's view exists, so await conditions can call it before
        // the section has finished loading.
        return f.getView() == null ? null : (ViewPager) f.getView().findViewById(R.id.pager);
    }

    private Fragment page(Fragment section, int position) {
        // Returns null for a page the adapter has not created yet, for example a page beyond the
        // pager's offscreen limit.
        return section.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** Waits for the section to be shown with its pager filled, and checks the tabs are the server's. */
    private Fragment awaitPagerSection(Class<?> type, JSONArray serverTabs, String key) throws Exception {
        // The adapter is set only after the tabs arrive, so all three conditions are checked on
        // each poll.
        await(() -> type.isInstance(shown()) && pager(shown()) != null && pager(shown()).getAdapter() != null);
        ViewPager pager = pager(shown());
        // The tab count and each title must equal the server's list in order; Originals titles
        // come from show_type, the other sections' titles from menu_name.
        assertEquals(serverTabs.length(), pager.getAdapter().getCount());
        for (int i = 0; i < serverTabs.length(); i++)
            assertEquals(serverTabs.getJSONObject(i).getString(key), pager.getAdapter().getPageTitle(i).toString());
        return shown();
    }

    private JSONArray serverResult(String path, String form) throws Exception {
        // The app's lists are compared against this result array, which is fetched here with the
        // same form the app is expected to send.
        return new JSONObject(post(path, form, session)).getJSONArray("result");
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.tv_title)).getText().toString();
    }

    private static int count(Fragment f, int listId) {
        // -1 means "not ready" and never equals a real count, so a wait for a server count of 0
        // holds only once an adapter exists.
        if (f == null || f.getView() == null) return -1;
        AdapterView<?> list = (AdapterView<?>) f.getView().findViewById(listId);
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** Waits for the section the drawer entry opens, with the server's data and the section's title. */
    private void awaitSection(String entry) throws Exception {
        // Chosen by drawer text; any entry not matched here falls to the TV guide branch.
        if (entry.equals(main.getString(R.string.home))) {
            awaitPagerSection(HomeFragment.class, serverResult("menutabs", "content_type=exclusive"), "menu_name");
            assertEquals(main.getString(R.string.exclusive), title());
        } else if (entry.equals(main.getString(R.string.original))) {
            awaitPagerSection(OriginalFragment.class, serverResult("menutabs", "content_type=original"), "show_type");
            assertEquals(main.getString(R.string.original), title());
            assertTrue(main.findViewById(R.id.iv_filter).isShown());
        } else if (entry.equals(main.getString(R.string.tab_tv_shows))) {
            awaitPagerSection(TvShowsContainerFragment.class, serverResult("menutabs", "type=tvshows"), "menu_name");
            assertEquals(main.getString(R.string.tab_tv_shows), title());
        } else if (entry.equals(main.getString(R.string.movies))) {
            // Fetched before waiting so that the grid is compared to a fixed number, one cell per
            // movie category.
            int categories = serverResult("category", "type=movie").length();
            await(() -> shown() instanceof MovieCategoryFragment && count(shown(), R.id.gridview) == categories);
            assertEquals(main.getString(R.string.movies), title());
        } else {
            // The guide's first page groups channels by category, so it is checked for one row per
            // distinct category: channels in News, News and Music give 2 rows.
            await(() -> shown() instanceof TvGuideFragment && page(shown(), 0) != null && page(shown(), 0).getView() != null);
            RecyclerView byCategory = (RecyclerView) page(shown(), 0).getView().findViewById(R.id.rv_channels);
            JSONArray channels = serverResult("channels", "");
            Set<String> groups = new HashSet<>();
            for (int i = 0; i < channels.length(); i++)
                groups.add(channels.getJSONObject(i).getString("category"));
            await(() -> byCategory.getAdapter() != null && byCategory.getAdapter().getItemCount() == groups.size());
            // The guide's second tab is the full channel list.
            assertEquals("ALL CHANNELS", pager(shown()).getAdapter().getPageTitle(1).toString());
        }
    }

    @Test
    public void drawerOpensEverySectionFromHomeAndOriginalsWithTheServersDataAndBackReturns() throws Exception {
        // Sign-in lands on Home, so the first check needs no drawer tap.
        awaitSection(main.getString(R.string.home));
        String home = main.getString(R.string.home), originals = main.getString(R.string.original),
                tvShows = main.getString(R.string.tab_tv_shows), movies = main.getString(R.string.movies),
                guide = main.getString(R.string.tv_guide);
        // Each other section is opened from both Home and Originals, and Home and Originals are
        // each opened from the other.
        for (String entry : new String[]{originals, home, tvShows, home, movies, home, guide,
                originals, tvShows, originals, movies, originals, guide}) {
            openFromDrawer(main, entry);
            awaitSection(entry);
        }

        // The last three entries opened were Movies, Originals and the guide, so two Backs must
        // return to Originals and then to Movies in that order.
        main.onBackPressed();
        await(() -> shown() instanceof OriginalFragment);
        assertEquals(main.getString(R.string.original), title());
        main.onBackPressed();
        await(() -> shown() instanceof MovieCategoryFragment);
        assertEquals(main.getString(R.string.movies), title());
    }

    @Test
    public void aTappedShowOpensItsEpisodesAndBackReturnsToTheList() throws Exception {
        openFromDrawer(main, main.getString(R.string.tab_tv_shows));
        // The first page's list must have rows before one can be tapped.
        await(() -> shown() instanceof TvShowsContainerFragment && page(shown(), 0) != null && count(page(shown(), 0), R.id.listView) > 0);
        Fragment tvShows = shown();
        ListView list = (ListView) page(tvShows, 0).getView().findViewById(R.id.listView);
        // Fires the list's item-click listener for row 0 without needing a child view.
        list.performItemClick(null, 0, 0);
        await(() -> shown() instanceof TvShowsEpisodeContainerFragment);
        assertTrue(main.isEpisode);

        main.onBackPressed();
        // Checked by identity: Back must bring back the very fragment that was shown, not a new
        // one.
        await(() -> shown() == tvShows);
        assertEquals(main.getString(R.string.tab_tv_shows), title());
        // The bottom tab bar has to be visible again once the list is back.
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_tab).getVisibility());
    }

    private AlertDialog openFilterDialog() {
        View icon = main.findViewById(R.id.iv_filter);
        assertTrue(icon.isShown());
        // Remembered so that the wait below accepts only a dialog opened by this click, not one
        // left over from an earlier filter.
        Dialog before = ShadowDialog.getLatestDialog();
        icon.performClick();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Ticks the entry whose text ends with name, then presses the button. */
    private void choose(AlertDialog dialog, String name, int button) {
        ListView items = dialog.getListView();
        // With a null name no entry is ticked and only the button is pressed, which is how the
        // filters are cleared; every entry ending in ": " plus the name is ticked.
        for (int i = 0; name != null && i < items.getCount(); i++)
            if (items.getItemAtPosition(i).toString().endsWith(": " + name))
                items.performItemClick(null, i, i);
        dialog.getButton(button).performClick();
        // Runs the work the button posts to the main looper before the caller reads the stored
        // preferences.
        ShadowLooper.idleMainLooper();
    }

    private boolean requested(String path, String param) {
        for (String url : urls)
            if (url.contains("/" + path + "?") && ("&" + url.substring(url.indexOf('?') + 1) + "&").contains("&" + param + "&"))
                return true;
        return false;
    }

    @Test
    public void homeLanguageFilterIsStoredCarriedByTheNextRequestAndCleared() throws Exception {
        // Before any filter, Home's first page must list every exlive channel.
        Fragment home = awaitPagerSection(HomeFragment.class, serverResult("menutabs", "content_type=exclusive"), "menu_name");
        int all = serverResult("channels", "header_tab_filter=exlive").length();
        await(() -> count(page(home, 0), R.id.listView) == all);

        choose(openFilterDialog(), "Hindi", DialogInterface.BUTTON_POSITIVE);
        assertEquals("lang_hindi", AppSharedPrefrence.getString(main, "exclusivelanguage"));
        // Choosing a language must leave the stored genre empty.
        assertEquals("", AppSharedPrefrence.getString(main, "exclusivegenre"));
        int hindi = serverResult("channels", "header_tab_filter=exlive&language=lang_hindi").length();
        await(() -> requested("channels", "language=lang_hindi") && count(page(home, 0), R.id.listView) == hindi);
        // Makes sure the filter really narrowed the list, so an unfiltered reload could not pass
        // the count check.
        assertTrue(hindi < all);

        AlertDialog again = openFilterDialog();
        // The reopened dialog must show the stored choice as checked at item 1.
        await(() -> again.getListView().isItemChecked(1));
        // Cleared so that a "language=" match can come only from the reload after clearing.
        urls.clear();
        choose(again, null, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("", AppSharedPrefrence.getString(main, "exclusivelanguage"));
        await(() -> requested("channels", "language=") && count(page(home, 0), R.id.listView) == all);
    }

    @Test
    public void originalsGenreFilterIsSetFromItsIconAndClearedWithTheTabsRequestedAgain() throws Exception {
        openFromDrawer(main, main.getString(R.string.original));
        awaitSection(main.getString(R.string.original));
        Fragment originals = shown();
        // Page 1 of Originals has two items unfiltered and one with the Drama genre in this data.
        pager(originals).setCurrentItem(1, false);
        await(() -> count(page(originals, 1), R.id.listView) == 2);
        urls.clear();

        choose(openFilterDialog(), "Drama", DialogInterface.BUTTON_POSITIVE);
        assertEquals("genre_drama", AppSharedPrefrence.getString(main, "originalgenre"));
        // Setting the genre requests the Originals tabs again, and the page's content request then
        // carries the genre.
        await(() -> requested("menutabs", "content_type=original") && count(page(originals, 1), R.id.listView) == 1);
        assertTrue(requested("content", "genre=genre_drama"));

        urls.clear();
        choose(openFilterDialog(), null, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("", AppSharedPrefrence.getString(main, "originalgenre"));
        await(() -> requested("menutabs", "content_type=original") && count(page(originals, 1), R.id.listView) == 2);

        ShadowLog.clear();
        pager(originals).setCurrentItem(2, false);
        // Moving to another page must log exactly one screen view under the GATracker tag.
        assertEquals(1, ShadowLog.getLogsForTag("GATracker").stream().filter(l -> l.msg.startsWith("screen view")).count());
    }

    @Test
    public void tvGuideGenreFilterReloadsAllChannels() throws Exception {
        openFromDrawer(main, main.getString(R.string.tv_guide));
        await(() -> shown() instanceof TvGuideFragment && pager(shown()).getAdapter() != null);
        // The guide's filter icon is checked only after moving to page 1, the full channel list.
        pager(shown()).setCurrentItem(1, false);
        await(() -> page(shown(), 1) != null && page(shown(), 1).getView() != null
                && main.findViewById(R.id.iv_filter).isShown());
        RecyclerView channels = (RecyclerView) page(shown(), 1).getView().findViewById(R.id.rv_channels);
        int all = serverResult("channels", "").length();
        await(() -> channels.getAdapter() != null && channels.getAdapter().getItemCount() == all);

        choose(openFilterDialog(), "News", DialogInterface.BUTTON_POSITIVE);
        assertEquals("genre_news", AppSharedPrefrence.getString(main, "tvguidegenre"));
        int news = serverResult("channels", "genre=genre_news").length();
        await(() -> requested("channels", "genre=genre_news") && channels.getAdapter().getItemCount() == news);
        // The genre must narrow the list, so a reload without the filter could not pass.
        assertTrue(news < all);
    }
}
