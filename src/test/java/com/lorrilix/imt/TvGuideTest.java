/*
 * Robolectric tests of the TV Guide: the CATEGORY and ALL CHANNELS pages, a channel's catch-up
 * schedule and its date spinner, the row menu, playback of free and premium channels, error
 * replies, and keeping the shown channel across activity recreation. Expected values come from the
 * same server through serverReply, using the signed-in session, and are compared with what the
 * lists show. The main, page, pager, content, home, items, tap and titles helpers come from
 * HomeOriginalsTest. The local helpers scroll RecyclerViews to collect their texts and find
 * channel cells, and they wait until a schedule has settled. noonOnServer runs once before every
 * test and sets the shared server.epgAhead.
 */
package com.lorrilix.imt;

import static com.lorrilix.imt.HomeOriginalsTest.content;
import static com.lorrilix.imt.HomeOriginalsTest.home;
import static com.lorrilix.imt.HomeOriginalsTest.items;
import static com.lorrilix.imt.HomeOriginalsTest.main;
import static com.lorrilix.imt.HomeOriginalsTest.page;
import static com.lorrilix.imt.HomeOriginalsTest.pager;
import static com.lorrilix.imt.HomeOriginalsTest.tap;
import static com.lorrilix.imt.HomeOriginalsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.fragments.EPGFragments;
import com.lorrilix.imt.fragments.FragmentsCatchUpMenu;
import com.lorrilix.imt.fragments.TvGuideFragment;
import com.lorrilix.imt.models.DateModel;
import com.lorrilix.imt.models.EPGResultModel;
import com.lorrilix.imt.payment.SelectPackActivity;
import com.lorrilix.imt.utils.AppSharedPrefrence;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The TV Guide's CATEGORY and ALL CHANNELS tabs and a channel's weekly schedule (catch-up). */
public class TvGuideTest extends AppTestBase {

    /** The server's guide runs at the next noon, so the day has programmes both before and after "now". */
    @BeforeClass
    public static void noonOnServer() {
        // If noon has already passed today, the next noon is tomorrow's. At 15:00 the shift is 21
        // hours; at 09:00 it is 3 hours.
        LocalDateTime now = LocalDateTime.now(), noon = now.toLocalDate().atTime(12, 0);
        server.epgAhead = Duration.between(now, noon.isBefore(now) ? noon.plusDays(1) : noon);
    }

    @Test
    public void bothGuideTabsShowTheServersChannels() throws Exception {
        MainActivity main = main("9870000601");
        // Opened from the drawer; the wait ends once the guide's pager has an adapter.
        Fragment guide = guide(main);
        assertEquals(Arrays.asList("CATEGORY", "ALL CHANNELS"), titles(guide));
        RecyclerView category = channels(page(guide, 0));
        // Waits because the category headings and the channel grids fill in asynchronously.
        await(() -> shown(category).containsAll(Arrays.asList("News", "Movies", "Kids", "Music",
                "Lorrilix News", "Starlight Movies", "Kids Planet", "Melody Music")));
        // The first channel in the server's channel list supplies the now and next titles and
        // times expected below.
        JsonNode news = serverReply("channels", "").get("result").get(0);
        String now = news.get("now").get("title").asText();
        RecyclerView all = channels(page(guide, 1));
        // The ALL CHANNELS page shows the badges and the now and next lines with "Now @ " and
        // "Next @ " before the start times.
        await(() -> shown(all).containsAll(Arrays.asList("Lorrilix News", "Starlight Movies", "Kids Planet", "Melody Music",
                "FREE", "PREMIUM", now, "Now @ " + news.get("now").get("start_time").asText(), news.get("next").get("title").asText(),
                "Next @ " + news.get("next").get("start_time").asText())));
        // Tapping the logo in the cell that shows the current programme opens that channel's
        // schedule, titled with the channel name.
        cell(all, now).findViewById(R.id.iv_channel_logo).performClick();
        await(() -> content(main) instanceof FragmentsCatchUpMenu);
        assertEquals("Lorrilix News", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aChannelsScheduleListsItsProgrammesAndAnotherDateReloadsThem() throws Exception {
        MainActivity main = main("9870000602");
        Spinner dates = schedule(main, "Lorrilix News");
        ListView list = (ListView) content(main).getView().findViewById(R.id.list_recommend);
        assertEquals("Lorrilix News", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        // The spinner entry at position 1 is labelled Yesterday.
        assertEquals("Yesterday", ((TextView) dates.getAdapter().getView(1, null, dates).findViewById(R.id.tv_category_item)).getText());
        // The list for the first date must match the server's catch-up list for that date, in the
        // same order.
        assertEquals(programmes("CH101", day(dates, 0)), programmes(list));
        dates.setSelection(1, false); // one selection callback, as a pick from the list gives (the one-argument form also calls the listener at once here)
        // Waits until the first row carries the new date, so rows still left from the old day do
        // not end the wait.
        await(() -> rows(list).size() > 0 && rows(list).get(0).getProgdate().equals(day(dates, 1)));
        assertEquals(programmes("CH101", day(dates, 1)), programmes(list));
    }

    @Test
    public void catchUpRowMenuSharesAndAddsThatRowToAPlayList() throws Exception {
        MainActivity main = main("9870000603");
        ListView list = yesterday(main, "Lorrilix News");
        // Taken before the row menu is tapped, so its visibility can be checked both when it opens
        // and when it closes.
        View overlay = menu(content(main));
        // The menu icon of row 2, on a freshly built row view, opens the screen's overlay.
        list.getAdapter().getView(2, null, list).findViewById(R.id.iv_menu).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        menu(content(main)).findViewById(R.id.tv_share).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // Sharing goes through a chooser, and the actual share intent is the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared link ends with the channel code and type catchup.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?code=CH101&type=catchup"));
        list.getAdapter().getView(2, null, list).findViewById(R.id.iv_menu).performClick();
        menu(content(main)).findViewById(R.id.tv_add_playlist).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        await(() -> "Added to default".equals(ShadowToast.getTextOfLatestToast()));
        // The first item in the server's default playlist must be the asset of row 2.
        String added = serverReply("playlist", "action=getplaylistcontent&playlist_id=default").get("result").get(0).get("_id").asText();
        assertEquals(rows(list).get(2).getAsset_id(), added);
    }

    @Test
    public void catchUpRowPlaysAFreeChannelAndSendsAPremiumOneToThePacks() throws Exception {
        MainActivity main = main("9870000604");
        ListView free = yesterday(main, "Lorrilix News");
        // Lorrilix News is a free channel, so tapping its first catch-up row shows the player.
        free.performItemClick(free.getAdapter().getView(0, null, free), 0, 0);
        await(() -> main.findViewById(R.id.rel_player).getVisibility() == View.VISIBLE);
        main.onBackPressed();
        // The second schedule is opened through the guide again after back is pressed.
        ListView premium = yesterday(main, "Starlight Movies");
        premium.performItemClick(premium.getAdapter().getView(0, null, premium), 0, 0);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent packs = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectPackActivity.class.getName(), packs.getComponent().getClassName());
        // The premium channel's code goes to the pack screen as charge_code.
        assertEquals("CH102", packs.getStringExtra("charge_code"));
        // For the premium row the player stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.rel_player).getVisibility());
    }

    @Test
    public void aScheduleReplyWithAnErrorEndsTheWaitAndShowsNothingHere() throws Exception {
        MainActivity main = main("9870000605");
        Spinner dates = schedule(main, "Lorrilix News");
        View list = content(main).getView().findViewById(R.id.list_recommend), nothing = content(main).getView().findViewById(R.id.nothing_here);
        await(list::isShown); // today's rows are in before the date changes
        // The server is shared by every test, so the old shift is restored in finally.
        Duration ahead = server.epgAhead;
        server.epgAhead = ahead.plusDays(1); // midnight passes: the spinner's oldest date is out of the catch-up week
        try {
            // Position 6 is the last, and oldest, of the spinner's seven dates.
            dates.setSelection(6, false);
            await(nothing::isShown);
        } finally {
            server.epgAhead = ahead;
        }
        // The error reply hides the list, and no loading dialog is left showing.
        assertFalse(list.isShown());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The second half opens a schedule with a session the server rejects, and expects the same
        // empty view and no dialog left open.
        View news = cell(channels(page(guide(main), 0)), "Lorrilix News");
        AppSharedPrefrence.putString(context(), AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID, "expired"); // a session the server no longer knows
        assertTrue(news.isShown());
        news.performClick();
        await(() -> content(main) instanceof FragmentsCatchUpMenu && content(main).getView() != null);
        View empty = content(main).getView().findViewById(R.id.nothing_here);
        await(empty::isShown);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void channelGuideAndScheduleKeepTheirChannelWhenTheActivityIsRecreated() throws Exception {
        signIn("9870000606");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Home's first page lists live channels; tapping one opens its programme guide
        // (EPGFragments).
        Fragment live = page(home(controller.get()), 0);
        await(() -> items(live).contains("Lorrilix News"));
        tap(live, items(live).indexOf("Lorrilix News"));
        await(() -> content(controller.get()) instanceof EPGFragments);
        // After recreation, the restored guide must show the same channel's programmes.
        MainActivity main = controller.recreate().get();
        await(() -> content(main) instanceof EPGFragments && content(main).getView() != null);
        ListView guide = (ListView) content(main).getView().findViewById(R.id.list_recommend);
        await(() -> rows(guide).size() > 0);
        // A null date asks the server for today's whole guide, the list this guide is expected to
        // show.
        assertEquals(programmes("CH101", null), programmes(guide));

        schedule(main, "Lorrilix News");
        // The schedule screen is recreated too, and must come back with its channel, title and
        // shown list.
        MainActivity again = controller.recreate().get();
        await(() -> content(again) instanceof FragmentsCatchUpMenu && content(again).getView() != null);
        ListView list = (ListView) content(again).getView().findViewById(R.id.list_recommend);
        await(() -> rows(list).size() > 0);
        assertTrue(list.isShown());
        assertEquals("CH101", rows(list).get(0).getCharge_code());
        assertEquals("Lorrilix News", ((TextView) again.findViewById(R.id.tv_title)).getText().toString());
    }

    // helpers

    private static Fragment guide(MainActivity main) {
        // The drawer entry is found by the tv_guide label.
        openFromDrawer(main, main.getString(R.string.tv_guide));
        await(() -> content(main) instanceof TvGuideFragment && pager(content(main)).getAdapter() != null);
        return content(main);
    }

    private static RecyclerView channels(Fragment page) {
        // A pager page has no view until the pager creates it, hence the wait.
        await(() -> page.getView() != null);
        return (RecyclerView) page.getView().findViewById(R.id.rv_channels);
    }

    /**
     * Collects every text seen while scrolling the whole outer list.
     */
    private static Set<String> shown(RecyclerView rv) {
        Set<String> out = new HashSet<>();
        scan(rv, out, null);
        return out;
    }

    /** The item of a channel grid inside the outer list that shows text. */
    private static View cell(RecyclerView outer, String text) {
        View[] hit = new View[1];
        // The scan is repeated until the text appears, so a grid that fills in late is still
        // found.
        await(() -> (hit[0] = scan(outer, new HashSet<>(), text)) != null);
        View v = hit[0];
        while (!(v.getParent() instanceof RecyclerView) || v.getParent() == outer) v = (View) v.getParent();
        return v;
    }

    /** Scrolls row by row, collecting the texts shown; stops at the first view showing text. */
    private static View scan(RecyclerView rv, Set<String> out, String text) {
        // A missing adapter counts as an empty list. Each scroll is followed by idling the main
        // looper, so rows are bound before their children are read.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            // Reads every child attached at the time, not only row i, so texts from neighbouring
            // rows are collected too. Inner grids are read only as far as their children are
            // attached; they are not scrolled.
            View hit = texts(rv, out, text);
            if (hit != null) return hit;
        }
        return null;
    }

    private static View texts(View v, Set<String> out, String text) {
        // Every text view's text is recorded. With a null text nothing matches, so the call only
        // collects.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
            return ((TextView) v).getText().toString().equals(text) ? v : null;
        }
        View hit = null;
        // The walk stops at the first matching child, depth first.
        for (int i = 0; hit == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            hit = texts(((ViewGroup) v).getChildAt(i), out, text);
        return hit;
    }

    /** Opens the channel's schedule from the CATEGORY page; returns its date spinner once the first date is shown. */
    static Spinner schedule(MainActivity main, String channel) {
        // The channel's cell is tapped on the CATEGORY page.
        cell(channels(page(guide(main), 0)), channel).performClick();
        await(() -> content(main) instanceof FragmentsCatchUpMenu && content(main).getView() != null);
        Spinner dates = (Spinner) content(main).getView().findViewById(R.id.date_spinner);
        // Waits for all seven dates and for the selected entry's label to be white, which is taken
        // as the sign that the first date is shown as selected.
        await(() -> dates.getAdapter() != null && dates.getAdapter().getCount() == 7 && dates.getSelectedView() != null
                && ((TextView) dates.getSelectedView().findViewById(R.id.tv_category_item)).getCurrentTextColor() == Color.WHITE);
        return dates;
    }

    private static ListView yesterday(MainActivity main, String channel) {
        Spinner dates = schedule(main, channel);
        // Selects Yesterday. The wait then needs more than two rows, because callers use row 2.
        dates.setSelection(1, false);
        ListView list = (ListView) content(main).getView().findViewById(R.id.list_recommend);
        await(() -> rows(list).size() > 2 && rows(list).get(0).getProgdate().equals(day(dates, 1)));
        return list;
    }

    /** The screen's own share/add overlay (each row holds a hidden one of the same id). */
    static View menu(Fragment screen) {
        // Only the direct children of the screen's root are searched, so the overlays with the
        // same id inside rows are not matched; null if none is found.
        ViewGroup root = (ViewGroup) screen.getView();
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i).getId() == R.id.lin_option_dialog) return root.getChildAt(i);
        return null;
    }

    private static String day(Spinner dates, int position) {
        // Returns the date in the form that rows carry in progdate, as the waits compare the two.
        return ((DateModel) dates.getAdapter().getItem(position)).getBasicDate();
    }

    static List<EPGResultModel> rows(ListView list) {
        List<EPGResultModel> out = new ArrayList<>();
        // A list without an adapter gives an empty result.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) out.add((EPGResultModel) list.getAdapter().getItem(i));
        return out;
    }

    static List<String> programmes(ListView list) {
        List<String> out = new ArrayList<>();
        for (EPGResultModel row : rows(list)) out.add(row.getTitle());
        return out;
    }

    /** The server's programmes of that day (the catch-up list, or with date null the whole of today), oldest first, without the one on now. */
    static List<String> programmes(String channel, String date) throws Exception {
        List<String> out = new ArrayList<>();
        // For example ("CH101", null) gives "channel_code=CH101&is_avail=f", and a date adds
        // "&is_avail=t&epgdate=" followed by that date.
        String form = "channel_code=" + channel + (date == null ? "&is_avail=f" : "&is_avail=t&epgdate=" + date);
        for (JsonNode row : serverReply("epg", form).get("result"))
            if (row.get("playnow").asText().equals("n")) out.add(0, row.get("title").asText());
        return out;
    }

    static JsonNode serverReply(String path, String form) throws Exception {
        // Uses the stored session, so the reply shows the signed-in user's data.
        return new ObjectMapper().readTree(post(path, form, AppSharedPrefrence.getString(context(), AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID)));
    }
}
