/*
 * Covers the movie category grid, a VOD category opened from a Home page, and the gate for adult
 * movies, which asks for a birth date and then a new four-digit PIN before playing. Each test
 * signs in with its own phone number through helpers shared with HomeOriginalsTest. awaitDialog
 * and enter are package-visible statics, so other tests can drive the same dialogs.
 */
package com.lorrilix.imt;

import static com.lorrilix.imt.HomeOriginalsTest.content;
import static com.lorrilix.imt.HomeOriginalsTest.home;
import static com.lorrilix.imt.HomeOriginalsTest.items;
import static com.lorrilix.imt.HomeOriginalsTest.main;
import static com.lorrilix.imt.HomeOriginalsTest.page;
import static com.lorrilix.imt.HomeOriginalsTest.pickBirthDate;
import static com.lorrilix.imt.HomeOriginalsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.fragments.MovieCategoryFragment;
import com.lorrilix.imt.fragments.MoviesFragment;
import com.lorrilix.imt.models.CategoriesContentModel;
import com.lorrilix.imt.utils.AppSharedPrefrence;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

public class MoviesTest extends AppTestBase {

    @Test
    public void movieCategoryGridOpensTheCategorysMovies() throws Exception {
        MainActivity main = main("9870000711");
        openFromDrawer(main, main.getString(R.string.movies));
        await(() -> content(main) instanceof MovieCategoryFragment);
        GridView grid = (GridView) content(main).getView().findViewById(R.id.gridview);
        // The click goes through a child view, so the grid must have laid out all four cells
        // first.
        await(() -> grid.getAdapter() != null && grid.getChildCount() == 4);
        int action = -1;
        // The Action cell is found by name because the grid's order is not assumed; if it is
        // absent, getChildAt(-1) gives null and the click fails the test.
        for (int i = 0; i < 4; i++)
            if ("Action".equals(((CategoriesContentModel) grid.getAdapter().getItem(i)).category_name)) action = i;
        grid.getChildAt(action).performClick();
        await(() -> content(main) instanceof MoviesFragment && items(content(main)).size() == 2);
        // Compared as sets because the order of the movies is not checked.
        assertEquals(new HashSet<>(Arrays.asList("The Long Road", "Iron Valley")), new HashSet<>(items(content(main))));
    }

    @Test
    public void vodCategoryOpensItsVideos() throws Exception {
        MainActivity main = main("9870000712");
        // Page 3 of Home lists the VOD categories.
        Fragment vod = page(home(main), 3);
        await(() -> items(vod).contains("Music Videos"));
        tap(vod, items(vod).indexOf("Music Videos"));
        await(() -> content(main) instanceof MoviesFragment && items(content(main)).size() == 2);
        // A VOD video list must not show the filter icon.
        assertFalse(main.findViewById(R.id.iv_filter).isShown());
        assertEquals(new HashSet<>(Arrays.asList("Rain Song (Official Video)", "Night Drive (Live)")), new HashSet<>(items(content(main))));
    }

    @Test
    public void adultMovieAsksBirthDateThenANewFourDigitPinAndPlays() throws Exception {
        MainActivity main = main("9870000713");
        // The pack is granted before the tap so that the movie flow goes on to the age check.
        server.grantPack("9870000713", "ENT30");
        Fragment movies = page(home(main), 1);
        await(() -> items(movies).contains("Deep Water"));
        tap(movies, items(movies).indexOf("Deep Water"));
        // Calendar months start at 0, so 2 is March: the saved profile holds "1985 3 3".
        pickBirthDate(main, 1985, 2, 3);
        Dialog create = awaitDialog(R.id.et_new_pin);
        // A two-digit PIN is refused with the four-digit toast before any match check.
        enter(create, R.id.et_new_pin, "12");
        enter(create, R.id.et_new_pin_confirm, "12");
        create.findViewById(R.id.tv_done).performClick();
        assertEquals(main.getString(R.string.enter_four_digit), ShadowToast.getTextOfLatestToast());
        enter(create, R.id.et_new_pin, "5678");
        enter(create, R.id.et_new_pin_confirm, "5679");
        create.findViewById(R.id.tv_done).performClick();
        assertEquals(main.getString(R.string.pin_not_match), ShadowToast.getTextOfLatestToast());
        // A PIN mismatch keeps the dialog open for another try.
        assertTrue(create.isShowing());
        enter(create, R.id.et_new_pin_confirm, "5678");
        create.findViewById(R.id.tv_done).performClick();
        await(() -> main.findViewById(R.id.rel_player).getVisibility() == View.VISIBLE);
        String profile = AppSharedPrefrence.getString(main, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        // The profile is passed as the failure message so that a failed match shows what was
        // stored.
        assertTrue(profile, profile.contains("\"dob\":\"1985 3 3\"") && profile.contains("\"pin\":\"5678\""));
    }

    @Test
    public void adultMovieRefusesAUserWhoseEighteenthBirthdayIsTomorrow() throws Exception {
        MainActivity main = main("9870000714");
        server.grantPack("9870000714", "ENT30");
        Fragment movies = page(home(main), 1);
        await(() -> items(movies).contains("Deep Water"));
        tap(movies, items(movies).indexOf("Deep Water"));
        // Today minus 18 years plus one day: the user is still 17 for one more day, so the age
        // check must refuse them.
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -18);
        birth.add(Calendar.DAY_OF_MONTH, 1);
        pickBirthDate(main, birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH));
        awaitDialog(R.id.tv_age_failed_ok);
        // After the refusal the player stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.rel_player).getVisibility());
    }

    static Dialog awaitDialog(int viewId) {
        // Requiring viewId skips a showing dialog of another kind, such as the date picker, so the
        // caller gets the dialog it means to fill.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Sets text directly, so TextWatchers fire but no editor action is sent; submitting takes a
     * separate click.
     */
    static void enter(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }
}
