/*
 * Drives MainActivity's TV shows screens under Robolectric against the test server: tab counts,
 * paged lists and grids, show and season navigation, season and episode search, the genre filter,
 * activity recreation, image reuse in rows, and an expired session. Each test signs in and opens
 * TV shows from the drawer through openTvShows. It then reaches child fragments by the ViewPager's
 * switcher tag and lists by R.id.listView, polling with await until asynchronous loads settle.
 * Grids carry two header cells ahead of their episodes, which items() subtracts and click() skips.
 */
package com.lorrilix.imt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.adapters.TvShowSeasonOptionsItemsAdapter;
import com.lorrilix.imt.application.NexgTvApplication;
import com.lorrilix.imt.activities.SplashActivity;
import com.lorrilix.imt.fragments.ChannelFragment;
import com.lorrilix.imt.fragments.TvShowSearchFragment;
import com.lorrilix.imt.fragments.TvShowSeasonContentFragment;
import com.lorrilix.imt.fragments.TvShowsContainerFragment;
import com.lorrilix.imt.fragments.TvShowsEpisodeContainerFragment;
import com.lorrilix.imt.fragments.TvShowsFragment;
import com.lorrilix.imt.models.TvShowEpisodeModel;
import com.lorrilix.imt.models.TvShowModel;
import com.lorrilix.imt.payment.SelectPackActivity;
import com.lorrilix.imt.utils.AppSharedPrefrence;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TvShowsTest extends AppTestBase {

    /**
     * Set only by openTvShows so a test can recreate that same activity;
     * expiredSessionReturnsToSplash builds its activity without it.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Tests that recreate the activity must reassign this from recreate().get(), otherwise
     * current() and title() would read the destroyed instance.
     */
    private MainActivity main;

    @Test
    public void tabsLoadFromServer() throws Exception {
        Fragment tv = openTvShows("9876500501");
        ViewPager pager = pager(tv);
        // Five tabs, with "All" at index 0 and the channel browser at index 4.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("All", pager.getAdapter().getPageTitle(0));
        assertEquals("Browse Channel", pager.getAdapter().getPageTitle(4));
        assertEquals(View.VISIBLE, tv.getView().findViewById(R.id.tv_view_guide).getVisibility());
        // list() waits for at least ten rows, so the exact count proves the first page holds ten
        // shows and no more.
        assertEquals(10, list(page(tv, 0), 10).getCount());
        assertEquals(2, list(page(tv, 1), 2).getCount());
    }

    @Test
    public void showListPagesByTenAndRefreshStartsAgain() throws Exception {
        Fragment tv = openTvShows("9876500502");
        AdapterView<?> first = list(page(tv, 0), 10);
        // Reaching the last row asks for the next page, which adds one show (10 to 11).
        scrollToEnd(first);
        await(() -> first.getCount() == 11);
        // A far tab drops the list's view; back on it the list starts again at page 1 and still pages.
        pager(tv).setCurrentItem(3, false);
        pager(tv).setCurrentItem(0, false);
        Fragment all = page(tv, 0);
        AdapterView<?> l = list(all, 10);
        scrollToEnd(l);
        await(() -> l.getCount() == 11);
        assertEquals("City Lights", ((TvShowModel) l.getItemAtPosition(0)).tvshow_name);
        assertEquals("Backstage", ((TvShowModel) l.getItemAtPosition(10)).tvshow_name);
        SwipeRefreshLayout srl = (SwipeRefreshLayout) all.getView().findViewById(R.id.swipe_refresh_layout);
        // Calls the refresh listener held in the private mListener field instead of performing a
        // swipe gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(srl, "mListener").onRefresh();
        // The emptied rows leave the list at once, so no tap or layout meets a stale row count.
        assertEquals(0, l.getCount());
        // Once refreshing ends, only the first page of ten is back.
        await(() -> !srl.isRefreshing());
        assertEquals(10, l.getCount());
    }

    @Test
    public void showOpensEpisodesAndSeasonsAndSeasonOpensContent() throws Exception {
        Fragment show = openShow(openTvShows("9876500503"), 0);
        assertEquals("City Lights", title());
        ViewPager pager = pager(show);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Seasons", pager.getAdapter().getPageTitle(2));
        // Waiting for at least one row, then for items() == 5, means seven grid cells: two header
        // cells plus five episodes.
        AdapterView<?> episodes = list(page(show, 0), 1);
        await(() -> items(episodes) == 5);
        pager.setCurrentItem(2);
        AdapterView<?> seasons = list(page(show, 2), 2);
        // Taps the second season; no row view is passed.
        seasons.performItemClick(null, 1, 1);
        await(() -> current() instanceof TvShowSeasonContentFragment);
        // The season's content list has four episodes; tapping the first opens SelectPackActivity
        // rather than the player, and asset_id records the tapped episode.
        AdapterView<?> content = list(current(), 4);
        click(content, 0);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(SelectPackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("sh1s2e1", main.asset_id);
    }

    @Test
    public void episodeGridPagesByFiveAndTapSkipsHeaderRow() throws Exception {
        // Opens the show at position 2 of the All tab, whose grid pages by five.
        Fragment show = openShow(openTvShows("9876500504"), 2);
        AdapterView<?> first = list(page(show, 0), 1);
        await(() -> items(first) == 5);
        scrollToEnd(first);
        // A second page adds five episodes, 5 to 10.
        await(() -> items(first) == 10);
        // The seasons tab drops the episodes view; back on it the grid starts again at page 1.
        pager(show).setCurrentItem(2, false);
        pager(show).setCurrentItem(0, false);
        AdapterView<?> grid = list(page(show, 0), 1);
        await(() -> items(grid) == 5);
        scrollToEnd(grid);
        await(() -> items(grid) == 10);
        scrollToEnd(grid);
        // The third page holds a single episode, 10 to 11.
        await(() -> items(grid) == 11);
        // click() adds the two header cells, so item 0 is grid position 2; this grid's tap shows
        // the player in place.
        click(grid, 0);
        await(() -> main.findViewById(R.id.rel_player).getVisibility() == View.VISIBLE);
        assertEquals("sh3s1e1", main.asset_id);
    }

    @Test
    public void showAndSeasonScreensKeepTheirShowWhenTheActivityIsRecreated() throws Exception {
        openShow(openTvShows("9876500514"), 0);
        // The rebuilt activity must restore the show screen with its three tabs from saved state.
        main = controller.recreate().get();
        await(() -> current() instanceof TvShowsEpisodeContainerFragment && pager(current()).getAdapter() != null);
        Fragment show = current();
        assertEquals(3, pager(show).getAdapter().getCount());
        AdapterView<?> episodes = list(page(show, 0), 1);
        await(() -> items(episodes) == 5);
        pager(show).setCurrentItem(2);
        list(page(show, 2), 2).performItemClick(null, 1, 1);
        await(() -> current() instanceof TvShowSeasonContentFragment);
        // A second recreation while the season content is shown must keep that season's four
        // episodes.
        main = controller.recreate().get();
        await(() -> current() instanceof TvShowSeasonContentFragment && current().getView() != null);
        assertEquals(4, list(current(), 4).getCount());
        // Back from the restored season content returns to the show screen, again with three tabs.
        main.onBackPressed();
        await(() -> current() instanceof TvShowsEpisodeContainerFragment && pager(current()).getAdapter() != null);
        assertEquals(3, pager(current()).getAdapter().getCount());
    }

    @Test
    public void popularTabListsMostViewedEpisodesAtFullHeight() throws Exception {
        Fragment show = openShow(openTvShows("9876500505"), 0);
        // The popular tab is index 1 and shows five episodes.
        AdapterView<?> popular = list(page(show, 1), 5);
        assertEquals(5, popular.getCount());
        // A positive height is a pixel size; MATCH_PARENT is -1 and WRAP_CONTENT is -2, so either
        // would fail here.
        assertTrue(popular.getLayoutParams().height > 0);
        click(popular, 0);
        assertEquals("sh1s1e3", main.asset_id);
    }

    @Test
    public void browseChannelListsChannelsAndOpensOne() throws Exception {
        Fragment tv = openTvShows("9876500506");
        pager(tv).setCurrentItem(4);
        AdapterView<?> channels = list(page(tv, 4), 4);
        assertTrue(page(tv, 4) instanceof ChannelFragment);
        assertEquals(View.GONE, main.findViewById(R.id.iv_filter).getVisibility());
        // Each channel row is a header plus a row of cells, so the row is built through the
        // adapter and its first cell clicked directly.
        View row = channels.getAdapter().getView(0, null, channels);
        assertEquals("News", ((TextView) row.findViewById(R.id.tv_header)).getText().toString());
        ((ViewGroup) row.findViewById(R.id.lin_cells)).getChildAt(0).performClick();
        await(() -> current() instanceof TvShowsFragment);
        // The channel opens a plain TvShowsFragment listing two shows, titled with the channel's
        // name.
        assertEquals(2, list(current(), 2).getCount());
        assertEquals("Lorrilix News", title());
        // isShown() is false when the icon or any of its ancestors is hidden.
        assertFalse(main.findViewById(R.id.iv_filter).isShown());
    }

    @Test
    public void backFromSeasonAndShowKeepsTabsAndLists() throws Exception {
        Fragment show = openShow(openTvShows("9876500507"), 2);
        pager(show).setCurrentItem(2);
        // Taps the first of this show's three seasons.
        list(page(show, 2), 3).performItemClick(null, 0, 0);
        await(() -> current() instanceof TvShowSeasonContentFragment);
        main.onBackPressed();
        // Back must return the same fragment instance, whose view and pager are built again.
        await(() -> current() == show && pager(show).getAdapter() != null);
        assertEquals(3, pager(show).getAdapter().getCount());
        // The private menuList still holds three entries after the view is rebuilt, matching the
        // three tabs.
        assertEquals(3, ReflectionHelpers.<List<?>>getField(show, "menuList").size());
        assertEquals("Planet Pals", title());
        main.onBackPressed();
        await(() -> current() instanceof TvShowsContainerFragment && pager(current()).getAdapter() != null);
        assertEquals(5, pager(current()).getAdapter().getCount());
        // A second back reaches the tabs screen with its full first page.
        assertEquals(10, list(page(current(), 0), 10).getCount());
    }

    @Test
    public void seasonSearchShowsResultsOrToastAndBackRestoresTabs() throws Exception {
        Fragment show = openShow(openTvShows("9876500508"), 0);
        pager(show).setCurrentItem(2);
        // Waits until the activity has left episode mode after the switch to the seasons tab;
        // search() then checks that the dialog's episode field is hidden.
        await(() -> !main.isEpisode);
        // No season 9 exists, so the search ends in a toast.
        search("9");
        await(() -> "No episode found".equals(ShadowToast.getTextOfLatestToast()));
        search("2");
        // Searching inside lin_list picks the results list rather than a tab page's list that has
        // the same id.
        AdapterView<?> results = (AdapterView<?>) show.getView().findViewById(R.id.lin_list).findViewById(R.id.listView);
        await(() -> results.getVisibility() == View.VISIBLE && results.getCount() == 4);
        // Results replace the pager until back is pressed; back restores the pager without leaving
        // the show fragment.
        assertEquals(View.GONE, show.getView().findViewById(R.id.lin_pager).getVisibility());
        click(results, 3);
        assertEquals("sh1s2e4", main.asset_id);
        main.onBackPressed();
        assertEquals(View.VISIBLE, show.getView().findViewById(R.id.lin_pager).getVisibility());
        assertSame(show, current());
    }

    @Test
    public void episodeSearchFromTvShowsListsMatchesAndOneOpensItsPack() throws Exception {
        openTvShows("9876500511");
        // Searches across all shows; the query matches exactly one episode.
        AdapterView<?> results = episodeSearch("city lights s2 e3");
        assertFalse(main.findViewById(R.id.iv_filter).isShown());
        assertEquals(1, results.getCount());
        click(results, 0);
        assertEquals("sh1s2e3", main.asset_id);
    }

    @Test
    public void searchRowReusedForEpisodeWithoutPictureShowsPlaceholder() throws Exception {
        openTvShows("9876500512");
        AdapterView<?> results = episodeSearch("city lights s2");
        // Needs at least two laid-out rows so row 0 can later be rebound to position 1.
        await(() -> results.getChildCount() > 1);
        View row = results.getChildAt(0);
        ImageView thumb = row.findViewById(R.id.thumbnail);
        await(() -> {
            // Each poll idles the main looper for 100 ms so image responses are delivered and row
            // 0 shows a loaded picture, not the placeholder.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.drawable.bigplaceholder;
        });
        ((TvShowEpisodeModel) results.getItemAtPosition(1)).image = null;
        results.getAdapter().getView(1, row, results);
        assertEquals(R.drawable.bigplaceholder, shadowOf(thumb.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void seasonRowKeepsItsSeasonPictureWhenAnEarlierRequestAnswersLate() throws Exception {
        Fragment show = openShow(openTvShows("9876500513"), 0);
        pager(show).setCurrentItem(2);
        AdapterView<?> list = list(page(show, 2), 2);
        TvShowSeasonOptionsItemsAdapter seasons = (TvShowSeasonOptionsItemsAdapter) list.getAdapter();
        ImageLoader loader = NexgTvApplication.getInstance().getImageLoader();
        // second is the second season's picture URL; first is the server's img/late path, given to
        // the first season below.
        String second = seasons.getItem(1).season_image, first = server.baseUrl() + "img/late";
        // Binding row 1 once loads its picture into the loader's cache; isCached is asked with 0,
        // 0 sizes.
        seasons.getView(1, null, list);
        await(() -> loader.isCached(second, 0, 0));
        // The first season's picture is not fetched yet; another row keeps waiting for it.
        seasons.getItem(0).season_image = first;
        // Binding season 0 starts a request for first; binding it again starts another request,
        // and then the same row view is reused for season 1, whose picture comes straight from the
        // cache.
        View row = seasons.getView(0, null, list);
        seasons.getView(0, null, list);
        seasons.getView(1, row, list);
        // Keeps the bitmap season 1 put on the row, to compare after season 0's request completes.
        Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable()).getBitmap();
        await(() -> loader.isCached(first, 0, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // After first is cached and the looper runs, the row must still show season 1's bitmap,
        // not season 0's.
        assertSame(shown, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable()).getBitmap());
    }

    @Test
    public void genreFilterNarrowsTabsAndEmptyTabSaysSo() throws Exception {
        Fragment tv = openTvShows("9876500509");
        // Waits for the first page before filtering, so the filtered count below is a change.
        list(page(tv, 0), 10);
        main.findViewById(R.id.iv_filter).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = d.getListView();
        // Selects the choice by its label, since its index in the dialog is not fixed.
        for (int i = 0; i < choices.getCount(); i++)
            if ("Genre: Kids".equals(choices.getItemAtPosition(i).toString())) choices.performItemClick(null, i, i);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The All tab narrows to one show, and the choice is saved under "tvshowgenre".
        await(() -> ((AdapterView<?>) page(tv, 0).getView().findViewById(R.id.listView)).getCount() == 1);
        assertEquals("genre_kids", AppSharedPrefrence.getString(main, "tvshowgenre"));
        // Clears the log so only the page change that follows is counted.
        ShadowLog.clear();
        pager(tv).setCurrentItem(2);
        // The reloaded tabs report the page change once, not once per load.
        assertEquals(1, ShadowLog.getLogsForTag("GATracker").stream().filter(e -> e.msg.startsWith("screen view")).count());
        Fragment paid = page(tv, 2);
        // The filter leaves the tab at index 2 empty, so its empty state and message show.
        await(() -> paid.getView().findViewById(R.id.empty_state).getVisibility() == View.VISIBLE);
        assertEquals("why dont you try looking for tv shows in other tabs?",
                ((TextView) paid.getView().findViewById(R.id.empty_text)).getText().toString());
    }

    @Test
    public void expiredSessionReturnsToSplash() throws Exception {
        signIn("9876500510");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Overwrites the stored OTP session id after sign-in, so the next request is made with a
        // session the server does not accept.
        AppSharedPrefrence.putString(main, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID, "expired");
        openFromDrawer(main, main.getString(R.string.tab_tv_shows));
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The activity both starts SplashActivity and finishes itself.
        assertTrue(main.isFinishing());
    }

    private Fragment openTvShows(String mobile) throws Exception {
        signIn(mobile);
        // Keeps the controller so tests can recreate this same activity.
        main = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        openFromDrawer(main, main.getString(R.string.tab_tv_shows));
        // The tabs screen is ready only once its pager has an adapter.
        await(() -> current() instanceof TvShowsContainerFragment && pager(current()).getAdapter() != null);
        return current();
    }

    /** Taps a show of the "All" tab and waits for its pages. */
    private Fragment openShow(Fragment tv, int position) {
        // No row view is passed with the tap.
        list(page(tv, 0), 10).performItemClick(null, position, position);
        await(() -> current() instanceof TvShowsEpisodeContainerFragment && pager(current()).getAdapter() != null);
        return current();
    }

    /** Searches all episodes through the action bar's search icon and returns the result list. */
    private AdapterView<?> episodeSearch(String text) {
        main.findViewById(R.id.iv_search).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) d.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> current() instanceof TvShowSearchFragment);
        return list(current(), 1);
    }

    /** Searches the shown show's seasons through the action bar's search icon. */
    private void search(String season) {
        main.findViewById(R.id.iv_search).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // On the seasons tab the dialog hides the episode field and asks only for a season.
        assertEquals(View.GONE, d.findViewById(R.id.et_episode).getVisibility());
        ((EditText) d.findViewById(R.id.et_season)).setText(season);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private Fragment current() {
        // The fragment in content_frame is whatever the drawer or last navigation put on screen.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.tv_title)).getText().toString();
    }

    private static ViewPager pager(Fragment f) {
        return (ViewPager) f.getView().findViewById(R.id.pager);
    }

    private static Fragment page(Fragment host, int pos) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>".
        String tag = "android:switcher:" + R.id.pager + ":" + pos;
        // Pages are created lazily and their views later, so it waits for both.
        await(() -> host.getChildFragmentManager().findFragmentByTag(tag) != null
                && host.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return host.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The fragment's list once it holds at least min rows. */
    private static AdapterView<?> list(Fragment f, int min) {
        AdapterView<?> l = (AdapterView<?>) f.getView().findViewById(R.id.listView);
        // Waits for an adapter and at least min rows; callers assert the exact count themselves.
        await(() -> l.getAdapter() != null && l.getCount() >= min);
        return l;
    }

    /** Episodes in the two-column grid, less the header row's cells. */
    private static int items(AdapterView<?> grid) {
        // For example, a count of 7 cells leaves 5 episodes.
        return grid.getCount() - 2;
    }

    /** Shows the last row and reports that scrolling stopped. */
    private static void scrollToEnd(AdapterView<?> l) {
        // Selecting the last row moves it into view but reports no scroll state.
        l.setSelection(l.getCount() - 1);
        // Waits until layout has made the last row visible.
        await(() -> l.getLastVisiblePosition() == l.getCount() - 1);
        // Then the idle state is delivered by hand through the private mOnScrollListener field.
        ReflectionHelpers.<AbsListView.OnScrollListener>getField(l, "mOnScrollListener")
                .onScrollStateChanged((AbsListView) l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Taps an item (after a grid's header cells) with its row view. */
    private static void click(AdapterView<?> l, int item) {
        // Grids skip two header cells, so item 0 is position 2; lists use the item index as is.
        int pos = l instanceof GridView ? 2 + item : item;
        // A freshly built row view is passed in place of null.
        l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
    }
}
