/*
 * UI tests for the Home and Originals screens of MainActivity, run against the stub server: pager
 * titles and page contents, paging and refresh of the mobisodes list, the age and PIN gate on
 * adult items, and the return to SplashActivity on an expired session. Each test signs in over
 * HTTP with its own mobile number and builds MainActivity directly, then reaches pages through the
 * content frame's fragment, its ViewPager and the pager adapter's fragment tags. The static
 * helpers at the end are also imported by EpgTest.
 */
package com.lorrilix.imt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lorrilix.imt.MoviesTest.awaitDialog;
import static com.lorrilix.imt.MoviesTest.enter;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.ListView;

import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.activities.SplashActivity;
import com.lorrilix.imt.adapters.ExclusiveContainerAdapter;
import com.lorrilix.imt.adapters.OriginalContainerAdapter;
import com.lorrilix.imt.datepickers.AgeConfirmationDialog;
import com.lorrilix.imt.fragments.EPGFragments;
import com.lorrilix.imt.fragments.HomeFragment;
import com.lorrilix.imt.fragments.MobisodesFragment;
import com.lorrilix.imt.fragments.OriginalFragment;
import com.lorrilix.imt.fragments.SpotlightContentFragment;
import com.lorrilix.imt.fragments.UnderDevelopmentFragment;
import com.lorrilix.imt.models.CategoriesContentModel;
import com.lorrilix.imt.models.MenuTabModel;
import com.lorrilix.imt.models.MoviesModel;
import com.lorrilix.imt.models.TvShowModel;
import com.lorrilix.imt.utils.AppSharedPrefrence;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class HomeOriginalsTest extends AppTestBase {

    @Test
    public void homeTabsLoadAndEachPageKindShowsItsItems() throws Exception {
        // Titles come from the pager adapter in order; assertPage then compares each page's item
        // names as a set.
        Fragment home = home(main("9870000701"));
        assertEquals(Arrays.asList("Live TV", "Movies", "TV Shows", "VOD", "Mobisodes", "Spotlight"), titles(home));
        assertPage(home, 0, "Lorrilix News", "Starlight Movies");
        assertPage(home, 1, "Deep Water", "Summer of Kites", "Quiet Hours");
        assertPage(home, 2, "Night Shift");
        assertPage(home, 3, "Music Videos", "Fitness");
        assertPage(home, 4, "Hostel Diaries Ep 1", "Hostel Diaries Ep 2", "After Dark");
        assertPage(home, 5, "Red Carpet Recap", "Director's Cut: City Lights", "Stunt Masters");
    }

    @Test
    public void originalsTabsLoadAndEachPageKindShowsItsItems() throws Exception {
        MainActivity main = main("9870000702");
        // The Originals host is reached as the parent fragment of its first page.
        Fragment originals = originalsPage(main, 0).getParentFragment();
        assertEquals(Arrays.asList("TV Shows", "Movies", "Mobisodes", "Spotlight"), titles(originals));
        assertPage(originals, 0, "Road Stories");
        assertPage(originals, 1, "Iron Valley", "Quiet Hours");
        // The mobisodes page shows ten items at first; more arrive only on paging.
        assertPage(originals, 2, "Swipe Left", "After Dark", "Campus Shorts 1", "Campus Shorts 2", "Campus Shorts 3",
                "Campus Shorts 4", "Campus Shorts 5", "Campus Shorts 6", "Campus Shorts 7", "Campus Shorts 8");
        assertPage(originals, 3, "Director's Cut: City Lights", "Studio Sessions");
    }

    @Test
    public void liveTvTapOpensTheChannelGuide() throws Exception {
        MainActivity main = main("9870000703");
        Fragment live = page(home(main), 0);
        await(() -> items(live).contains("Lorrilix News"));
        tap(live, items(live).indexOf("Lorrilix News"));
        await(() -> content(main) instanceof EPGFragments);
        ListView guide = (ListView) content(main).getView().findViewById(R.id.list_recommend);
        await(() -> guide.getAdapter() != null && guide.getAdapter().getCount() > 0);
    }

    @Test
    public void unknownTabTypeGetsUnderDevelopmentPage() {
        MenuTabModel tab = new MenuTabModel();
        tab.type = "radio";
        List<MenuTabModel> tabs = Collections.singletonList(tab);
        FragmentManager fm = Robolectric.buildActivity(MainActivity.class).get().getSupportFragmentManager();
        // An unrecognised tab type falls back to an under-development page in both container
        // adapters; the activity is only created, not set up, since only its fragment manager is
        // used.
        assertTrue(new ExclusiveContainerAdapter(fm, tabs).getItem(0) instanceof UnderDevelopmentFragment);
        assertTrue(new OriginalContainerAdapter(fm, tabs).getItem(0) instanceof UnderDevelopmentFragment);
    }

    @Test
    public void mobisodesPageOnScrollAndRefreshStartsOverFromPageOne() throws Exception {
        Fragment mobisodes = originalsPage(main("9870000704"), 2);
        assertTrue(mobisodes instanceof MobisodesFragment);
        await(() -> items(mobisodes).size() == 10);
        // Scrolling to the end loads one more item, "Campus Shorts 9" at index 10.
        scrollToEnd(mobisodes);
        await(() -> items(mobisodes).size() == 11);
        assertEquals("Campus Shorts 9", items(mobisodes).get(10));
        ((MobisodesFragment) mobisodes).onRefresh();
        // After a refresh the list is back to ten items, and a second scroll loads the eleventh
        // again, so paging restarted from page one.
        await(() -> items(mobisodes).size() == 10);
        scrollToEnd(mobisodes);
        await(() -> items(mobisodes).size() == 11);
    }

    @Test
    public void adultMobisodeAsksBirthDateThenPinAndPlaysOnlyWithTheRightPin() throws Exception {
        MainActivity main = main("9870000705");
        // Grants the stub's PREM30 pack to this number before the adult item is tapped.
        server.grantPack("9870000705", "PREM30");
        Fragment mobisodes = originalsPage(main, 2);
        await(() -> items(mobisodes).contains("After Dark"));
        int adult = items(mobisodes).indexOf("After Dark");
        tap(mobisodes, adult);
        // DatePicker months count from 0, so 4 is May; the profile below accordingly stores "1990
        // 5 20".
        pickBirthDate(main, 1990, 4, 20);

        // Over eighteen and with no PIN yet, the create-PIN dialog follows.
        Dialog create = awaitDialog(R.id.et_new_pin);
        enter(create, R.id.et_new_pin, "1234");
        enter(create, R.id.et_new_pin_confirm, "1234");
        create.findViewById(R.id.tv_done).performClick();
        View player = main.findViewById(R.id.rel_player);
        await(() -> player.getVisibility() == View.VISIBLE);
        String profile = AppSharedPrefrence.getString(main, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        // The stored profile now holds the date of birth and the new PIN; the profile text is the
        // failure message.
        assertTrue(profile, profile.contains("\"dob\":\"1990 5 20\"") && profile.contains("\"pin\":\"1234\""));
        ((MobisodesFragment) mobisodes).onRefresh();
        // After a refresh ten items show, and "Hostel Diaries Ep 1" is not among them.
        await(() -> items(mobisodes).size() == 10);
        assertFalse(items(mobisodes).contains("Hostel Diaries Ep 1"));

        main.onBackPressed();
        // Back hides the player.
        assertEquals(View.GONE, player.getVisibility());
        tap(mobisodes, adult);
        // With a PIN set, the next tap asks for it instead of the birth date.
        Dialog confirm = awaitDialog(R.id.et_confirm_pin);
        enter(confirm, R.id.et_confirm_pin, "9999");
        confirm.findViewById(R.id.tv_done).performClick();
        assertEquals(main.getString(R.string.enter_pin_does_not_match), ShadowToast.getTextOfLatestToast());
        // Idles the main looper once so pending work has run before the player is checked.
        await(() -> true);
        assertEquals(View.GONE, player.getVisibility());
        enter(confirm, R.id.et_confirm_pin, "1234");
        confirm.findViewById(R.id.tv_done).performClick();
        // The right PIN plays the item.
        await(() -> player.getVisibility() == View.VISIBLE);
    }

    @Test
    public void underEighteenGetsTheFailureDialogAndNoPin() throws Exception {
        MainActivity main = main("9870000706");
        Fragment mobisodes = originalsPage(main, 2);
        await(() -> items(mobisodes).contains("After Dark"));
        int adult = items(mobisodes).indexOf("After Dark");
        tap(mobisodes, adult);
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -18);
        // Eighteen years back plus one day, so the user turns eighteen only tomorrow.
        birth.add(Calendar.DAY_OF_MONTH, 1);
        int year = birth.get(Calendar.YEAR);
        pickBirthDate(main, year, birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH));
        Dialog failed = awaitDialog(R.id.tv_age_failed_ok);
        // Waits until the chosen year is saved in the profile: the date is stored even though the
        // check failed.
        await(() -> AppSharedPrefrence.getString(main, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO).contains("\"dob\":\"" + year));
        // The failure dialog is still the latest one, so no PIN dialog followed it.
        assertEquals(failed, ShadowDialog.getLatestDialog());
        failed.findViewById(R.id.tv_age_failed_ok).performClick();
        assertFalse(failed.isShowing());
        tap(mobisodes, adult);
        // The next tap shows a new failure dialog straight away, as the birth date is already
        // known.
        assertTrue(awaitDialog(R.id.tv_age_failed_ok) != failed);
        assertEquals(View.GONE, main.findViewById(R.id.rel_player).getVisibility());
    }

    @Test
    public void spotlightKeepsItsTabAfterTheBirthDateIsSaved() throws Exception {
        MainActivity main = main("9870000708");
        Fragment spotlight = originalsPage(main, 3);
        assertTrue(spotlight instanceof SpotlightContentFragment);
        await(() -> items(spotlight).contains("Studio Sessions"));
        int adult = items(spotlight).indexOf("Studio Sessions");
        // The catalogue has no adult spotlight item, so this row is made one.
        ((MoviesModel) list(spotlight).getAdapter().getItem(adult)).is_adult = "yes";
        tap(spotlight, adult);
        pickBirthDate(main, 1990, 4, 20);
        // The PIN step is skipped.
        awaitDialog(R.id.et_new_pin).findViewById(R.id.tv_skip).performClick();
        ((SpotlightContentFragment) spotlight).onRefresh();
        await(() -> items(spotlight).size() >= 2);
        // After the birth date is saved and the list refreshed, the spotlight page still holds
        // both of its items.
        assertEquals(new HashSet<>(Arrays.asList("Director's Cut: City Lights", "Studio Sessions")), new HashSet<>(items(spotlight)));
    }

    @Test
    public void expiredSessionOnOriginalsGoesBackToSplash() throws Exception {
        MainActivity main = main("9870000707");
        home(main);
        // An unknown session is stored before the Originals request is made.
        AppSharedPrefrence.putString(main, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID, "expired");
        openFromDrawer(main, main.getString(R.string.original));
        await(main::isFinishing);
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The stored session is cleared to empty on the way back to the splash screen.
        assertEquals("", AppSharedPrefrence.getString(main, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
    }

    // helpers

    static Fragment home(MainActivity main) {
        // Waits until the home fragment fills the content frame and its pager has an adapter.
        await(() -> content(main) instanceof HomeFragment && pager(content(main)).getAdapter() != null);
        return content(main);
    }

    static Fragment originalsPage(MainActivity main, int position) {
        // Opens Originals through the drawer on every call.
        openFromDrawer(main, main.getString(R.string.original));
        await(() -> content(main) instanceof OriginalFragment && pager(content(main)).getAdapter() != null);
        return page(content(main), position);
    }

    static AbsListView list(Fragment page) {
        return (AbsListView) page.getView().findViewById(R.id.listView);
    }

    /** Taps the row view the list shows at position. */
    static void tap(Fragment page, int position) {
        AbsListView list = list(page);
        list.setSelection(position);
        await(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
        // Child index is the adapter position minus the first visible position.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** Scrolls to the last row and lets the list report that scrolling stopped. */
    static void scrollToEnd(Fragment page) {
        AbsListView list = list(page);
        list.setSelection(list.getCount() - 1);
        await(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        // The listener is read from AbsListView's private field, as the class has no getter for
        // it; the idle call is what makes the page load more.
        ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener").onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static void pickBirthDate(MainActivity main, int year, int month, int day) {
        // AgeConfirmationDialog is looked up in the platform fragment manager, not the support
        // one, under this tag.
        await(() -> main.getFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        AgeConfirmationDialog picker = (AgeConfirmationDialog) main.getFragmentManager().findFragmentByTag("Datepickerdialog");
        await(() -> picker.getDialog() != null && picker.getDialog().isShowing());
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ((DatePicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).updateDate(year, month, day);
        // The DatePicker is the first child of the dialog's custom panel; after it is updated the
        // positive button confirms.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static MainActivity main(String mobile) throws Exception {
        // Stores the session first, so MainActivity opens signed in without the splash and sign-in
        // screens.
        signIn(mobile);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Fragment content(MainActivity main) {
        // The fragment currently in the content frame, or null before one is added.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static ViewPager pager(Fragment host) {
        return (ViewPager) host.getView().findViewById(R.id.pager);
    }

    static List<String> titles(Fragment host) {
        List<String> out = new ArrayList<>();
        // Titles are read from the adapter, not from the tab strip.
        for (int i = 0; i < pager(host).getAdapter().getCount(); i++) out.add(pager(host).getAdapter().getPageTitle(i).toString());
        return out;
    }

    static Fragment page(Fragment host, int position) {
        pager(host).setCurrentItem(position, false);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>";
        // setCurrentItem without animation makes the pager create the page, which is then found by
        // that tag.
        String tag = "android:switcher:" + R.id.pager + ":" + position;
        await(() -> host.getChildFragmentManager().findFragmentByTag(tag) != null);
        return host.getChildFragmentManager().findFragmentByTag(tag);
    }

    static List<String> items(Fragment page) {
        List<String> out = new ArrayList<>();
        // Empty while the page has no view or its list has no adapter, so await conditions can
        // poll it.
        Adapter a = page.getView() == null ? null : list(page).getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object o = a.getItem(i);
            // Each row model is named by its type's own field; any other item falls back to
            // String.valueOf.
            out.add(o instanceof MoviesModel ? ((MoviesModel) o).name : o instanceof TvShowModel ? ((TvShowModel) o).tvshow_name
                    : o instanceof CategoriesContentModel ? ((CategoriesContentModel) o).category_name : String.valueOf(o));
        }
        return out;
    }

    static void assertPage(Fragment host, int position, String... expected) {
        Fragment page = page(host, position);
        // Waits for at least as many items as expected; the set comparison then ignores order but
        // fails on extra or missing names.
        await(() -> items(page).size() >= expected.length);
        assertEquals(new HashSet<>(Arrays.asList(expected)), new HashSet<>(items(page)));
    }
}
