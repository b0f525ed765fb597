/*
 * Exercises the programme guide list opened from the Live TV page: which rows can play, the row
 * menu's share and add-to-playlist actions, and setting a reminder. Before the tests the stub
 * server's guide is moved ahead to noon on the first of next month. The reminder test registers
 * CalendarStore as the calendar provider and walks the permission request, its denial and grant,
 * the calendar editor's cancel and success, and the server's record of the reminder. Page, row and
 * reply helpers come from HomeOriginalsTest and TvGuideTest.
 */
package com.lorrilix.imt;

import static com.lorrilix.imt.HomeOriginalsTest.content;
import static com.lorrilix.imt.HomeOriginalsTest.home;
import static com.lorrilix.imt.HomeOriginalsTest.items;
import static com.lorrilix.imt.HomeOriginalsTest.main;
import static com.lorrilix.imt.HomeOriginalsTest.page;
import static com.lorrilix.imt.HomeOriginalsTest.tap;
import static com.lorrilix.imt.TvGuideTest.rows;
import static com.lorrilix.imt.TvGuideTest.serverReply;
import static com.lorrilix.imt.TvGuideTest.menu;
import static com.lorrilix.imt.TvGuideTest.programmes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.fragments.EPGFragments;
import com.lorrilix.imt.models.EPGResultModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;

/** The EPG list of a live channel: rows, playing, the row menu and reminders through the calendar. */
public class EpgTest extends AppTestBase {

    /** The server's guide runs at noon on the first of next month: the programmes' day and month differ from the device's. */
    @BeforeClass
    public static void noonNextMonthOnServer() {
        LocalDateTime now = LocalDateTime.now();
        // Duration from now to noon on the first of next month: at 09:00 on the 15th of a 30-day
        // month it is 16 days and 3 hours.
        server.epgAhead = Duration.between(now, now.toLocalDate().withDayOfMonth(1).plusMonths(1).atTime(12, 0));
    }

    @Test
    public void liveChannelGuidePlaysOnlyStartedRowsAndItsMenuSharesTheRow() throws Exception {
        MainActivity main = main("9870000611");
        ListView list = epg(main);
        // The list's programmes match what TvGuideTest's programmes helper gives for channel
        // CH101.
        assertEquals(programmes("CH101", null), programmes(list));
        // Rows flagged "y" have started and rows flagged "n" have not; index returns the first of
        // each.
        int past = index(list, "y"), future = index(list, "n");
        // A row that has not started hides its play icon; passing that same view back as the
        // convert view for a started row must show the icon again, so recycled views keep no stale
        // visibility.
        View recycled = list.getAdapter().getView(future, null, list);
        assertEquals(View.GONE, recycled.findViewById(R.id.play_icon).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(past, recycled, list).findViewById(R.id.play_icon).getVisibility());

        list.getAdapter().getView(past, null, list).findViewById(R.id.iv_menu).performClick();
        menu(content(main)).findViewById(R.id.tv_share).performClick();
        // The share goes through a chooser, whose EXTRA_INTENT holds the actual send intent.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared link names the channel code and the catch-up type.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?code=CH101&type=catchup"));

        list.performItemClick(list.getAdapter().getView(future, null, list), future, future);
        // Clicking a row that has not started selects nothing to play.
        assertEquals("", main.asset_id);
        list.performItemClick(list.getAdapter().getView(past, null, list), past, past);
        assertEquals(rows(list).get(past).getAsset_id(), main.asset_id);
        // The player panel becomes visible asynchronously after the click.
        await(() -> main.findViewById(R.id.rel_player).getVisibility() == View.VISIBLE);

        // the row after the played one, also started: its menu adds that row, not the one played
        list.setSelection(past + 1);
        // Lets the list lay out its children after setSelection before one is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child index is the adapter position minus the first visible position.
        View next = list.getChildAt(past + 1 - list.getFirstVisiblePosition()).findViewById(R.id.iv_menu);
        assertTrue(next.isShown());
        next.performClick();
        assertTrue(menu(content(main)).isShown());
        menu(content(main)).findViewById(R.id.tv_add_playlist).performClick();
        // Adding to a playlist asks for the playlist in an AlertDialog list, whose item 0 is then
        // chosen.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        await(() -> "Added to default".equals(ShadowToast.getTextOfLatestToast()));
        // The server's default playlist now starts with the row whose menu was used, not the row
        // that was played.
        assertEquals(rows(list).get(past + 1).getAsset_id(),
                serverReply("playlist", "action=getplaylistcontent&playlist_id=default").get("result").get(0).get("_id").asText());
    }

    @Test
    public void reminderAsksForTheCalendarThenPostsReminderAndMarksTheRow() throws Exception {
        // The app's calendar queries reach CalendarStore for the rest of the test.
        Robolectric.setupContentProvider(CalendarStore.class, CalendarContract.AUTHORITY);
        MainActivity main = main("9870000612");
        ListView list = epg(main);
        int pos = index(list, "n");
        EPGResultModel model = rows(list).get(pos);
        bell(list, pos).performClick();
        // The permission request is recorded as a start-for-result carrying request code 215.
        assertEquals(215, shadowOf(main).getNextStartedActivityForResult().requestCode);
        // Nothing else was started: the editor waits for the permission result.
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
        main.onRequestPermissionsResult(215, new String[]{Manifest.permission.READ_CALENDAR}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial opens no editor and leaves the latest dialog closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        main.onRequestPermissionsResult(215, new String[]{Manifest.permission.READ_CALENDAR}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult editor = shadowOf(main).getNextStartedActivityForResult();
        // With the permission granted, the calendar editor is opened for result with request code
        // 2121 and a title taken from the programme.
        assertEquals(2121, editor.requestCode);
        assertEquals("TV: " + model.getTitle(), editor.intent.getStringExtra("title"));
        long length = editor.intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)
                - editor.intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        // The event lasts as long as the programme: "20:00" to "20:45" gives 1245 - 1200 = 45
        // minutes.
        assertEquals(minutes(model.getEnd_timestamp_basic()) - minutes(model.getStart_timestamp_basic()), length / 60000);
        shadowOf(main).receiveResult(editor.intent, Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Cancelling the editor leaves the row unmarked.
        assertEquals("n", model.getIs_reminder());

        bell(list, pos).performClick();
        editor = shadowOf(main).getNextStartedActivityForResult();
        // Raises the highest event id before the editor reports success, as if an event had been
        // saved.
        CalendarStore.maxId++;
        shadowOf(main).receiveResult(editor.intent, Activity.RESULT_OK, null);
        // The row is marked only once the app has finished handling the result, so this waits for
        // it.
        await(() -> "y".equals(model.getIs_reminder()));
        assertEquals(R.drawable.ic_reminder_on, shadowOf(((ImageView) bell(list, pos)).getDrawable()).getCreatedFromResId());
        // Only the chosen programme is marked on the server; every other row of the channel's
        // guide stays "n".
        for (JsonNode row : serverReply("epg", "channel_code=CH101&is_avail=f").get("result"))
            assertEquals(row.get("epid").asText().equals(model.getEpid()) ? "y" : "n", row.get("is_reminder").asText());
        bell(list, pos).performClick();
        // Tapping the bell of a marked row only shows a toast.
        assertEquals("You have already added", ShadowToast.getTextOfLatestToast());
    }

    /** The device calendar's events table, reduced to its highest id. */
    public static class CalendarStore extends ContentProvider {
        /**
         * Static and shared by every query; the reminder test's increment stays for later uses in
         * the same JVM.
         */
        static long maxId = 40;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query, whatever its URI or selection, gets one row holding maxId in a max_id
            // column.
            MatrixCursor c = new MatrixCursor(new String[]{"max_id"});
            c.addRow(new Object[]{maxId});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored: insert returns no URI, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The EPG list of Lorrilix News, opened by a tap in the Home pager's Live TV page. */
    private static ListView epg(MainActivity main) {
        Fragment live = page(home(main), 0);
        // Waits for the live channels to load before tapping the channel's row.
        await(() -> items(live).contains("Lorrilix News"));
        tap(live, items(live).indexOf("Lorrilix News"));
        // The guide fragment replaces the content frame, and its view must exist before the list
        // is looked up.
        await(() -> content(main) instanceof EPGFragments && content(main).getView() != null);
        ListView list = (ListView) content(main).getView().findViewById(R.id.list_recommend);
        await(() -> list.getAdapter() != null);
        return list;
    }

    /** The first row that has (y) or has not (n) started. */
    private static int index(ListView list, String available) {
        for (int i = 0; i < list.getCount(); i++)
            if (rows(list).get(i).getAvailable().equals(available)) return i;
        return -1;
    }

    private static View bell(ListView list, int pos) {
        // Builds a fresh row view on each call, so the bell reflects the model's current state.
        return list.getAdapter().getView(pos, null, list).findViewById(R.id.iv_reminder);
    }

    private static long minutes(String hm) {
        // Turns "HH:MM" into minutes since midnight: "20:45" gives 20 × 60 + 45 = 1245.
        return Long.parseLong(hm.split(":")[0]) * 60 + Long.parseLong(hm.split(":")[1]);
    }
}
