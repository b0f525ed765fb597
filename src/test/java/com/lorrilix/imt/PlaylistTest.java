/*
 * Robolectric tests of the playlist features, run against the server that AppTestBase exposes as
 * server. Each test signs in with its own mobile number, builds MainActivity and then drives the
 * UI: it taps list rows, tabs and dialog buttons, and waits with await until a fragment, list,
 * pager or dialog reaches the expected state. Results are checked on screen (tab titles, page
 * rows, toasts, the delete button's visibility) and, for deletion, in the server's own reply
 * through post. start must run before any helper, because every helper reads main.
 */
package com.lorrilix.imt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.adapters.MyPlayListContainerAdapter;
import com.lorrilix.imt.fragments.MyPlayListContainerFragment;
import com.lorrilix.imt.fragments.TvShowEpisodeFragment;
import com.lorrilix.imt.fragments.TvShowsFragment;
import com.lorrilix.imt.utils.AppSharedPrefrence;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Add to a playlist from an episode row, My Playlist tabs, the delete-playlist button. */
public class PlaylistTest extends AppTestBase {

    /**
     * Set only by start and read by every helper below, so a test that skips start fails on its
     * first lookup.
     */
    private MainActivity main;

    /**
     * signIn runs first so that MainActivity is built with a stored session; setup() takes the
     * activity through create, start and resume.
     */
    private void start(String mobile) throws Exception {
        signIn(mobile);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The first shown fragment of that class, searched through every child fragment manager. */
    private <T extends Fragment> T find(Class<T> type, FragmentManager fm) {
        // Searches depth first: a matching fragment at this level is returned before its children
        // are searched.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded() && f.getView() != null) return type.cast(f);
            // Only added fragments are descended into, so child managers of detached fragments are
            // never searched.
            T child = f.isAdded() ? find(type, f.getChildFragmentManager()) : null;
            if (child != null) return child;
        }
        // Null means "not shown yet", which the await loops below treat as a reason to keep
        // waiting.
        return null;
    }

    /** Waits for a fragment of that class whose list (id) has rows, and returns (and may tap) its last row. */
    private View lastRow(Class<? extends Fragment> type, int id, boolean tap) {
        // One-element holder so the lambda can hand back the list it found, since a lambda may
        // only capture effectively final locals.
        AbsListView[] list = new AbsListView[1];
        await(() -> {
            Fragment f = find(type, main.getSupportFragmentManager());
            list[0] = f == null ? null : (AbsListView) f.getView().findViewById(id);
            // The wait also requires the last item to be non-null, so a list whose count is set
            // but whose last entry is not filled in yet keeps the wait going.
            return list[0] != null && list[0].getCount() > 0 && list[0].getItemAtPosition(list[0].getCount() - 1) != null;
        });
        int last = list[0].getCount() - 1;
        // Builds a fresh row view from the adapter instead of taking an attached child, so the row
        // is available even when it is not on screen.
        View row = list[0].getAdapter().getView(last, null, list[0]);
        // The position is passed as the id as well.
        if (tap) list[0].performItemClick(row, last, last);
        return row;
    }

    /**
     * Waits until the latest dialog is a showing AlertDialog, so an earlier dialog that has been
     * dismissed is not returned.
     */
    private AlertDialog dialog() {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens a Night Shift episode's row menu (Home, TV Shows tab) and taps Add to playlist; returns its name. */
    private String addEpisodeToPlayList() {
        // Tapping the last show opens its episode list, whose last row is used next without a tap.
        lastRow(TvShowsFragment.class, R.id.listView, true);
        View row = lastRow(TvShowEpisodeFragment.class, R.id.listView, false);
        // The row's menu is opened before its add-to-playlist entry is tapped, the same order a
        // user follows.
        row.findViewById(R.id.iv_menu22).performClick();
        row.findViewById(R.id.tv_add_playlist).performClick();
        // The episode title is returned so the caller can look for it in the playlist page later.
        return ((TextView) row.findViewById(R.id.tv_show_title)).getText().toString();
    }

    /**
     * Matches choices by the toString of each item and clicks the first match; an AssertionError
     * names the choice if none matches.
     */
    private void pick(AlertDialog picker, String name) {
        ListView names = picker.getListView();
        for (int i = 0; i < names.getCount(); i++)
            if (name.equals(names.getItemAtPosition(i).toString())) {
                names.performItemClick(names.getAdapter().getView(i, null, names), i, i);
                return;
            }
        throw new AssertionError("no choice " + name);
    }

    /** Opens My Playlist from the drawer and waits for count tabs. */
    private ViewPager myPlayList(int count) {
        // The drawer entry is found by the my_playlist label.
        openFromDrawer(main, main.getString(R.string.my_playlist));
        return tabs(count);
    }

    private ViewPager tabs(int count) {
        ViewPager[] pager = new ViewPager[1];
        await(() -> {
            MyPlayListContainerFragment f = find(MyPlayListContainerFragment.class, main.getSupportFragmentManager());
            pager[0] = f == null ? null : (ViewPager) f.getView().findViewById(R.id.pager);
            // The tab count must match exactly, so after a deletion tabs(1) keeps waiting while
            // the pager still shows two tabs.
            return pager[0] != null && pager[0].getAdapter() != null && pager[0].getAdapter().getCount() == count;
        });
        return pager[0];
    }

    private void tapTab(int position) {
        // The first child of the tab strip holds one view per tab; clicking the view at position
        // selects that page.
        MyPlayListContainerFragment f = find(MyPlayListContainerFragment.class, main.getSupportFragmentManager());
        ((ViewGroup) ((ViewGroup) f.getView().findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position).performClick();
    }

    private int deleteButton() {
        // Looked up on the activity, not on the playlist fragment, so the check still works after
        // the fragment has gone.
        return main.findViewById(R.id.iv_delete_playlist).getVisibility();
    }

    /** Waits for the playlist page at position to list count items. */
    private ListView page(ViewPager pager, int position, int count) {
        ListView[] list = new ListView[1];
        await(() -> {
            // The adapter may not have registered the page fragment yet, and it may have no view;
            // both cases keep the wait going.
            Fragment f = ((MyPlayListContainerAdapter) pager.getAdapter()).getRegisteredFragment(position);
            list[0] = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.lv_playlist);
            // The row count must match exactly, so an empty page only passes with count 0.
            return list[0] != null && list[0].getCount() == count;
        });
        return list[0];
    }

    @Test
    public void addingAnEpisodeToANewPlaylistShowsItInMyPlaylist() throws Exception {
        start("9876590001");
        String episode = addEpisodeToPlayList();
        AlertDialog picker = dialog();
        // A new user's picker has two entries, one of which is the new-playlist choice picked
        // next.
        assertEquals(2, picker.getListView().getCount());
        pick(picker, main.getString(R.string.new_playlist));
        // The naming dialog's custom frame holds the name field as its first child.
        AlertDialog naming = dialog();
        ((EditText) ((ViewGroup) naming.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText("Road trip");
        naming.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The toast carries the new playlist's name, which confirms that the add went through.
        await(() -> "Added to Road trip".equals(ShadowToast.getTextOfLatestToast()));

        // The pager is expected to show "default" plus the new list.
        ViewPager pager = myPlayList(2);
        assertEquals("default", pager.getAdapter().getPageTitle(0));
        assertEquals("Road trip", pager.getAdapter().getPageTitle(1));
        // The default page stays empty, because the episode went only to Road trip.
        page(pager, 0, 0);
        // The page's item must equal the episode title taken from the row.
        assertEquals(episode, page(pager, 1, 1).getItemAtPosition(0));
    }

    /**
     * Creates the named playlist, holding asset m4, directly on the server with the user's
     * session, so it already exists when My Playlist is opened.
     */
    private String startWithPlayList(String mobile, String name) throws Exception {
        start(mobile);
        String session = AppSharedPrefrence.getString(context(), AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID);
        post("playlist", "action=addtoplaylist&playlist_name=" + name + "&asset_id=m4", session);
        return session;
    }

    @Test
    public void deletingAPlaylistRemovesItsTab() throws Exception {
        String session = startWithPlayList("9876590003", "Later");
        ViewPager pager = myPlayList(2);
        // Selecting the second tab, the non-default list, is what brings the delete button up.
        tapTab(1);
        await(() -> deleteButton() == View.VISIBLE);
        main.findViewById(R.id.iv_delete_playlist).performClick();
        // The confirmation dialog must be accepted before the delete is carried out.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait ends only once the pager is down to one tab.
        tabs(1);
        assertEquals("default", pager.getAdapter().getPageTitle(0));
        assertEquals(View.GONE, deleteButton());
        // The server's playlist reply no longer mentions the deleted list.
        assertFalse(post("playlist", "action=getplaylist", session).contains("Later"));
    }

    @Test
    public void aPlaylistRowPlaysAndThePlayerAddsItToAnotherList() throws Exception {
        startWithPlayList("9876590005", "Later");
        ViewPager pager = myPlayList(2);
        tapTab(1);
        ListView items = page(pager, 1, 1);
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        await(() -> main.findViewById(R.id.rel_player).getVisibility() == View.VISIBLE);
        // The player's address is the server base plus media/<asset>/auto.m3u8; for asset m4 that
        // gives media/m4/auto.m3u8.
        assertEquals(server.baseUrl() + "media/m4/auto.m3u8", shadowOf((VideoView) main.findViewById(R.id.video_view)).getVideoURIString());

        // The player's own playlist button opens the same picker and adds the asset that is
        // playing.
        main.findViewById(R.id.tv_player_playlist).performClick();
        pick(dialog(), "default");
        await(() -> "Added to default".equals(ShadowToast.getTextOfLatestToast()));
        // The default page now lists m4, whose title on the server is "Summer of Kites".
        assertEquals("Summer of Kites", page(pager, 0, 1).getItemAtPosition(0));
    }

    @Test
    public void defaultPlaylistHasNoDeleteButton() throws Exception {
        startWithPlayList("9876590004", "Later");
        myPlayList(2);
        // With the default tab selected at first, the button is hidden.
        assertEquals(View.GONE, deleteButton());
        tapTab(1);
        await(() -> deleteButton() == View.VISIBLE);
        tapTab(0);
        await(() -> deleteButton() == View.GONE);
        tapTab(1);
        await(() -> deleteButton() == View.VISIBLE);
        // Back leaves My Playlist, and the wait ends once its container fragment is no longer
        // shown.
        main.onBackPressed();
        await(() -> find(MyPlayListContainerFragment.class, main.getSupportFragmentManager()) == null);
        // The button stays hidden after the screen is left, even though the last selected tab was
        // a deletable one.
        assertEquals(View.GONE, deleteButton());
    }
}
