/*
 * Drives playback through MainActivity's Home list and checks whether each tap plays a server URL,
 * opens the pack screen or sends the user back to splash. homeMovies signs in and waits for the
 * Movies tab's list, and tap clicks a row by its title. The tests then read the VideoView shadow's
 * URI to see what was played. The controller and activity fields let a test rebuild the activity
 * and keep using the new instance.
 */
package com.lorrilix.imt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.activities.SplashActivity;
import com.lorrilix.imt.fragments.MoviesFragment;
import com.lorrilix.imt.fragments.QualityDialogFragment;
import com.lorrilix.imt.payment.SelectPackActivity;
import com.lorrilix.imt.utils.AppSharedPrefrence;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A movie row on Home's Movies tab plays through MainActivity.getVideoUrlFromChargeCode. */
public class PlaybackTest extends AppTestBase {

    /**
     * Kept so a test can recreate the activity. The recreated instance is then stored in main.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Signs in, opens MainActivity and waits for Home's Movies tab (m4 free, m6 paid). */
    private ListView homeMovies(String mobile) throws Exception {
        signIn(mobile);
        main = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        // A one-element array carries the list out of the lambda, which can only capture
        // effectively final locals.
        ListView[] list = new ListView[1];
        await(() -> {
            // The fragments and their views appear only after loading, so each step is
            // null-checked and the condition is retried until the list has rows.
            Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            MoviesFragment movies = find(home.getChildFragmentManager());
            list[0] = movies == null || movies.getView() == null ? null : (ListView) movies.getView().findViewById(R.id.listView);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0;
        });
        return list[0];
    }

    /**
     * Returns the first MoviesFragment among the Home fragment's children, or null while none is
     * attached.
     */
    private static MoviesFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments())
            if (f instanceof MoviesFragment) return (MoviesFragment) f;
        return null;
    }

    /** Taps the row named name, as the user does. */
    private void tap(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated from the adapter so its title can be read even when it is off
            // screen. The click then passes the position as both position and id.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private VideoView video() {
        return (VideoView) main.findViewById(R.id.video_view);
    }

    private String playing() {
        // The URI last set on the VideoView, or null when nothing has been played.
        return shadowOf(video()).getVideoURIString();
    }

    @Test
    public void freeMoviePlaysItsServerUrl() throws Exception {
        tap(homeMovies("9876580001"), "Summer of Kites");
        await(() -> playing() != null);
        // A free movie plays the server's "auto" stream for its asset and records its charge code.
        assertEquals(server.baseUrl() + "media/m4/auto.m3u8", playing());
        assertEquals("M4", main.charge_code);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rel_player).getVisibility());
        // Back first closes the player while the activity keeps running.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.rel_player).getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void paidMovieWithoutPackOpensSelectPackWithItsChargeCode() throws Exception {
        tap(homeMovies("9876580002"), "Quiet Hours");
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectPackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("M6", next.getStringExtra("charge_code"));
        // The pack screen receives the item's charge code and the comma-separated list of pack
        // codes that unlock it.
        assertEquals("ENT30,ENT90,PREM30,PREM90", next.getStringExtra("packs"));
        assertNull(playing());
    }

    @Test
    public void heldPackLetsThePaidMoviePlay() throws Exception {
        ListView list = homeMovies("9876580003");
        // The pack is granted after the list has loaded but before the tap, so only the
        // entitlement check at play time can see it.
        server.grantPack("9876580003", "PREM30");
        tap(list, "Quiet Hours");
        await(() -> playing() != null);
        assertEquals(server.baseUrl() + "media/m6/auto.m3u8", playing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void choosingAQualitySwitchesTheUrlAndDoneWithoutChoiceKeepsIt() throws Exception {
        tap(homeMovies("9876580004"), "Summer of Kites");
        await(() -> playing() != null);
        String auto = playing();
        AlertDialog dialog = openQualityDialog();
        // Pressing OK without choosing a quality must keep the auto URL.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !dialog.isShowing());
        assertEquals(auto, playing());

        AlertDialog again = openQualityDialog();
        ListView qualities = again.getListView();
        assertEquals(4, qualities.getCount());
        // Position 2 of the four qualities is 480p, which switches the stream to the 480p
        // playlist.
        qualities.performItemClick(qualities.getAdapter().getView(2, null, qualities), 2, 2);
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> (server.baseUrl() + "media/m4/480p.m3u8").equals(playing()));

        AlertDialog third = openQualityDialog();
        // Reopening the dialog shows the current choice checked, and cancelling keeps it.
        assertEquals(2, third.getListView().getCheckedItemPosition());
        third.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> !third.isShowing());
        assertEquals(server.baseUrl() + "media/m4/480p.m3u8", playing());
    }

    @Test
    public void qualityDialogShownWhenTheActivityIsRecreatedStillListsTheQualities() throws Exception {
        tap(homeMovies("9876580006"), "Summer of Kites");
        await(() -> playing() != null);
        openQualityDialog();
        // Recreation restores the dialog fragment under the "quality" tag, and it must rebuild its
        // four entries.
        main = controller.recreate().get();
        QualityDialogFragment restored = (QualityDialogFragment) main.getSupportFragmentManager().findFragmentByTag("quality");
        assertEquals(4, ((AlertDialog) restored.getDialog()).getListView().getCount());
    }

    private AlertDialog openQualityDialog() {
        main.findViewById(R.id.tv_quality).performClick();
        // Waits for both the fragment and its dialog, since the dialog is created after the
        // fragment is added.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("quality") instanceof QualityDialogFragment
                && ((QualityDialogFragment) main.getSupportFragmentManager().findFragmentByTag("quality")).getDialog() != null);
        AlertDialog d = (AlertDialog) ((QualityDialogFragment) main.getSupportFragmentManager().findFragmentByTag("quality")).getDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void expiredSessionOnPlayReturnsToSplash() throws Exception {
        ListView list = homeMovies("9876580005");
        // Changes the session after Home has loaded, so only the play request sees the bad
        // session.
        AppSharedPrefrence.putString(context(), AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID, "gone");
        tap(list, "Summer of Kites");
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // On an expired session the app starts splash, finishes MainActivity and plays nothing.
        assertTrue(main.isFinishing());
        assertNull(playing());
    }
}
