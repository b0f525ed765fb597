/*
 * Drives the pack and payment screens through Robolectric against the test server and checks what
 * the user would see and what the server then allows. Most tests sign in, build a
 * SelectPackActivity, wait for its pack groups to load, tap a tile and follow the chain of
 * fragments and started activities. The chain can end in coupon entry, the web purchase page, the
 * store product list or an activation code. The tests then read a page or post to the stream
 * endpoint to confirm the item's status. The result queues on the pack screen's shadow are
 * consumed in order, so the helpers pop each started intent they handle.
 */
package com.lorrilix.imt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.activities.NumberValidation;
import com.lorrilix.imt.payment.EnterCouponActivity;
import com.lorrilix.imt.payment.PackPurchaseWebViewActivity;
import com.lorrilix.imt.payment.SelectPackActivity;
import com.lorrilix.imt.payment.fragment.AbroadPaymentOption;
import com.lorrilix.imt.payment.fragment.JunotelPaymentOption;
import com.lorrilix.imt.payment.fragment.SelectPaymentOption;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.AppSharedPrefrence;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PaymentTest extends AppTestBase {

    /**
     * Builds a fully set-up pack screen for the given charge code; an empty charge code and an
     * empty "packs" extra are what the drawer-style tests pass.
     */
    private static SelectPackActivity packs(String chargeCode) {
        return Robolectric.buildActivity(SelectPackActivity.class, new Intent(context(), SelectPackActivity.class)
                .putExtra("charge_code", chargeCode).putExtra("packs", "")).setup().get();
    }

    private static Fragment shown(SelectPackActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fl_pack_container);
    }

    /**
     * Waits until at least one pack group has been added. The layout holds a header TextView
     * followed by a GridView for each group, so two groups give four children.
     */
    private static LinearLayout groups(SelectPackActivity a) {
        await(() -> ((LinearLayout) a.findViewById(R.id.lin_grid)).getChildCount() > 0);
        return a.findViewById(R.id.lin_grid);
    }

    /** Lays the screen out and taps a tile of a pack group, as a finger would. */
    private static void tapTile(SelectPackActivity a, int group, int tile) {
        // The grid of a group sits right after its header, so group 1 maps to child 3. The 100 ms
        // idle lets the grid lay out its tiles; before that, getChildAt returns null.
        GridView grid = (GridView) groups(a).getChildAt(group * 2 + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        grid.getChildAt(tile).findViewById(R.id.rl_pack_name).performClick();
        // Runs the work the click posted, such as the fragment swap or the startActivityForResult.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SelectPaymentOption paymentOptions(SelectPackActivity a, int group, int tile) {
        tapTile(a, group, tile);
        // The fragment must exist and also have its view, because callers read views by id
        // straight away.
        await(() -> shown(a) instanceof SelectPaymentOption && shown(a).getView() != null);
        return (SelectPaymentOption) shown(a);
    }

    /** Types a code into the EnterCouponActivity the app started and hands its result back. */
    private static void enterCode(SelectPackActivity a, int requestCode, String code) {
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // An activity started for result also shows up in the plain started queue. Popping it here
        // keeps later peekNextStartedActivity waits from seeing the coupon screen instead of the
        // next activity.
        shadowOf(a).getNextStartedActivity();
        EnterCouponActivity entry = Robolectric.buildActivity(EnterCouponActivity.class, started.intent).setup().get();
        ((EditText) entry.findViewById(R.id.et_enter_code)).setText(code);
        entry.findViewById(R.id.btn_apply_code).performClick();
        // Hands EnterCouponActivity's own result code and data back to the pack screen, as the
        // framework would after the entry screen finishes.
        shadowOf(a).receiveResult(started.intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Matches the app's format of a label string, a space and the amount, for example the pay
     * label followed by "499".
     */
    private static String money(int label, String n) {
        return context().getString(label) + " " + n;
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The asset id is the lower-cased charge code, so "M3" is posted with asset "m3". The tests
     * read error code 204 as the item still locked and 200 as unlocked.
     */
    private static int stream(String code, String session) throws Exception {
        return new org.json.JSONObject(post("stream", "charge_code=" + code + "&asset_id=" + code.toLowerCase(), session))
                .getInt("error_code");
    }

    @Test
    public void drawerPacksShowsTheServersPackGroups() throws Exception {
        signIn("9876512001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openFromDrawer(main, "Packs");
        SelectPackActivity a = Robolectric.buildActivity(SelectPackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        LinearLayout lin = groups(a);
        // Four children means two header/grid pairs; child 2 is the header of the second group and
        // child 3 is its grid.
        assertEquals(4, lin.getChildCount());
        assertEquals("Premium: everything, movies included", ((TextView) lin.getChildAt(2)).getText().toString());
        assertTrue(text(a, R.id.tv_offer).contains("WELCOME20"));
        GridView premium = (GridView) lin.getChildAt(3);
        assertEquals(3, premium.getAdapter().getCount());
        // Inflates the third tile straight from the adapter, so its price can be read without
        // waiting for layout.
        View tile = premium.getAdapter().getView(2, null, premium);
        assertEquals(money(R.string.Rs, "499"), ((TextView) tile.findViewById(R.id.tv_pack_price)).getText().toString());
    }

    @Test
    public void pickingAPackOpensItsPaymentOptions() throws Exception {
        signIn("9876512002");
        SelectPackActivity a = packs("");
        // Group 1, tile 2 is the premium pack priced 499, so the pay button must show that amount.
        SelectPaymentOption options = paymentOptions(a, 1, 2);
        assertEquals(money(R.string.pay, "499"), text(a, R.id.btn_continue));
        ListView types = a.findViewById(R.id.lv_payment_option);
        assertEquals(3, types.getAdapter().getCount());
        // The first payment type is selected by default, so the pack id starts with the card
        // variant.
        assertEquals("PREM90_CARD", options.packId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        types.getChildAt(1).findViewById(R.id.lin_payment).performClick();
        assertEquals("PREM90_NB", options.packId);

        // A scrolled list hands the first row's view over to the third type.
        View reused = types.getChildAt(0);
        // Rebinding row 0's view for position 2 copies what a recycling ListView does. A click on
        // that view must then select the third type, not the one the view was first made for.
        types.getAdapter().getView(2, reused, types);
        assertTrue(reused.isShown());
        reused.findViewById(R.id.lin_payment).performClick();
        assertEquals("PREM90_WAL", options.packId);
    }

    @Test
    public void aRotatedPackScreenAsksForThePacksOfTheSameItem() throws Exception {
        signIn("9876512010");
        List<String> asked = new ArrayList<>();
        // Records the body of every queued request to the packs endpoint. getBody can throw a
        // checked exception that the listener cannot declare, so it is rethrown as an assertion
        // failure.
        RequestQueue.RequestEventListener packRequests = (r, e) -> {
            try {
                if (e == RequestQueue.RequestEvent.REQUEST_QUEUED && r.getUrl().endsWith("/packs")) asked.add(new String(r.getBody()));
            } catch (AuthFailureError x) {
                throw new AssertionError(x);
            }
        };
        // The queue comes from the shared ApiCall instance, so the listener stays attached to
        // other tests' requests until it is removed.
        RequestQueue queue = ApiCall.getInstance().getRequestQueue(context());
        queue.addRequestEventListener(packRequests);
        ActivityController<SelectPackActivity> screen = Robolectric.buildActivity(SelectPackActivity.class,
                new Intent(context(), SelectPackActivity.class).putExtra("charge_code", "M2").putExtra("packs", "")).setup();
        groups(screen.get());
        // After recreation the screen loads its packs again, and only one group (two children)
        // should appear for M2.
        screen.recreate();
        assertEquals(2, groups(screen.get()).getChildCount());
        // The listener is removed before the assertions, so a failed assertion cannot leave it on
        // the shared queue.
        queue.removeRequestEventListener(packRequests);
        // More than one body shows that requests were made both before and after recreation, and
        // each must still name M2.
        assertTrue(asked.toString(), asked.size() > 1);
        for (String body : asked) assertTrue(body, body.contains("code=M2"));
    }

    @Test
    public void couponLowersThePriceAndAWrongOneShowsTheServersMessage() throws Exception {
        signIn("9876512003");
        SelectPackActivity a = packs("");
        // Group 0, tile 1 is the pack priced 99 that the coupon assertions below are based on.
        paymentOptions(a, 0, 1);
        a.findViewById(R.id.et_coupon).performClick();
        enterCode(a, 12321, "NOPE10");
        await(() -> a.findViewById(R.id.tv_coupon_failed).getVisibility() == View.VISIBLE);
        assertEquals("Invalid coupon code", text(a, R.id.tv_coupon_failed));
        // A rejected coupon must leave the price at 99.
        assertEquals(money(R.string.pay, "99"), text(a, R.id.btn_continue));

        a.findViewById(R.id.et_coupon).performClick();
        // The offer text shows "WELCOME20", so the lower-case entry expects the code check to
        // ignore case.
        enterCode(a, 12321, "welcome20");
        await(() -> a.findViewById(R.id.rel_coupon).getVisibility() == View.VISIBLE);
        assertEquals("20%", text(a, R.id.tv_percentage));
        // Twenty percent of 99 is 19.8, shown as 19; the total is 99 minus 19, which is 80.
        assertEquals(money(R.string.Rs, "19"), text(a, R.id.tv_discount));
        assertEquals(money(R.string.Rs, "80"), text(a, R.id.tv_total));
        assertEquals(money(R.string.pay, "80"), text(a, R.id.btn_continue));

        a.findViewById(R.id.btn_continue).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The purchase page, fetched from its URL, must charge the discounted 80 and still quote
        // the list price of 99.
        assertTrue(fetch(shadowOf(a).getNextStartedActivity().getStringExtra("url")).contains("amount due 80 (price 99)"));
    }

    @Test
    public void continueOpensTheWebPurchaseAndThePackStaysLocked() throws Exception {
        String session = signIn("9876512004");
        SelectPackActivity a = packs("");
        paymentOptions(a, 0, 1);
        a.findViewById(R.id.btn_continue).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(PackPurchaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        // The purchase URL must sit under the test server's "pay/" path.
        assertTrue(url, url.startsWith(server.baseUrl() + "pay/"));
        // Leaving for the web purchase closes the pack screen.
        assertTrue(a.isFinishing());
        PackPurchaseWebViewActivity page = Robolectric.buildActivity(PackPurchaseWebViewActivity.class, web).setup().get();
        // The web page activity's content root holds the WebView as its first child, and that
        // WebView must have loaded the same URL.
        assertEquals(url, shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
        assertTrue(fetch(url).contains("Payment not completed"));
        // Opening the purchase page without paying must leave M3 locked.
        assertEquals(204, stream("M3", session));
    }

    @Test
    public void playPathOutsideIndiaListsTheServersSkusAndAnswersUnpaid() throws Exception {
        // A non-Indian number signed in through the splash flow takes the store path, which shows
        // AbroadPaymentOption instead of the pack grid.
        MainActivity main = signInFromSplash("+447700900555");
        // The session is read from preferences, because this flow has no signIn return value to
        // use.
        String session = AppSharedPrefrence.getString(main, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID);
        openFromDrawer(main, "Packs");
        SelectPackActivity a = Robolectric.buildActivity(SelectPackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> shown(a) instanceof AbroadPaymentOption && a.findViewById(R.id.btn_continue).isShown());
        // A hidden empty view means the store's product list was filled.
        assertEquals(View.GONE, a.findViewById(R.id.emptyText).getVisibility());
        ListView products = a.findViewById(R.id.lv_products);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, products.getChildCount());
        View row = products.getChildAt(0);
        assertEquals("imt_monthly", ((TextView) row.findViewById(R.id.type)).getText().toString());
        assertTrue(row.findViewById(R.id.lin_payment).isShown());
        row.findViewById(R.id.lin_payment).performClick();
        // The row is fetched again after the click, since the list may rebind its views when the
        // selection changes.
        assertTrue(((RadioButton) products.getChildAt(0).findViewById(R.id.rb_payment)).isChecked());

        a.findViewById(R.id.btn_continue).performClick();
        // An unpaid store purchase answers with the purchase-not-completed toast and keeps the
        // screen open.
        await(() -> context().getString(R.string.purchase_not_completed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals(204, stream("M2", session));
    }

    @Test
    public void junotelUserBuysAPackOnTheWebFromItsGrid() throws Exception {
        // A Nigerian number is routed to JunotelPaymentOption, which shows a single grid of packs
        // instead of grouped tiles.
        signInFromSplash("+2348012345678");
        SelectPackActivity a = packs("M2");
        await(() -> shown(a) instanceof JunotelPaymentOption && shown(a).getView() != null);
        GridView grid = a.findViewById(R.id.gv_packs);
        assertEquals(1, grid.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Prices on this path are shown in naira, so the tile must read "NGN 1500".
        assertTrue(((TextView) grid.getChildAt(0).findViewById(R.id.tv_pack_price)).getText().toString().contains("NGN 1500"));
        grid.getChildAt(0).findViewById(R.id.rl_pack_name).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertTrue(fetch(shadowOf(a).getNextStartedActivity().getStringExtra("url")).contains("amount due 1500"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void activationTileOfTheFirstGroupRedeemsACodeOnce() throws Exception {
        String session = signIn("9876512007");
        SelectPackActivity a = packs("");
        // Group 0, tile 0 is the activation tile. It opens code entry with request code 12322, not
        // the coupon code 12321.
        tapTile(a, 0, 0);
        enterCode(a, 12322, "ACT-ENT-1001");
        await(a::isFinishing);
        // A valid code closes the pack screen with RESULT_OK and unlocks M3 on the server.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(200, stream("M3", session));

        SelectPackActivity again = packs("");
        // The second screen uses the activation tile of group 1. Reusing the already redeemed code
        // must fail with a toast, and the screen stays open.
        tapTile(again, 1, 0);
        enterCode(again, 12322, "ACT-ENT-1001");
        await(() -> "Invalid activation code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void playbackOfAPaidItemOffersOnlyItsPacksAndAFreeOneNone() throws Exception {
        signIn("9876512008");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sets the item fields directly, so the playback lookup runs for paid item M2 without
        // going through the Home list.
        main.charge_code = "M2";
        main.asset_id = "m2";
        main.getVideoUrlFromChargeCode();
        // Waits until the next started activity is the pack screen itself before popping it.
        await(() -> shadowOf(main).peekNextStartedActivity() != null
                && SelectPackActivity.class.getName().equals(shadowOf(main).peekNextStartedActivity().getComponent().getClassName()));
        SelectPackActivity a = Robolectric.buildActivity(SelectPackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Only one group is offered for M2, and its header is the premium one.
        assertEquals(2, groups(a).getChildCount());
        assertEquals("Premium: everything, movies included", ((TextView) groups(a).getChildAt(0)).getText().toString());

        SelectPackActivity free = packs("M1");
        // A free item has no packs to sell, so the pack screen shows its empty view.
        await(() -> free.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
    }

    @Test
    public void expiredSessionSignsInAgainThenReloadsThePacks() throws Exception {
        // A stale session id makes the packs request fail its session check.
        AppSharedPrefrence.putString(context(), AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID, "stale");
        SelectPackActivity a = packs("");
        await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The pack screen sends the user to NumberValidation with request code 1001 and waits for
        // its result.
        assertEquals(1001, started.requestCode);
        assertEquals(NumberValidation.class.getName(), started.intent.getComponent().getClassName());
        signIn("9876512009");
        // A RESULT_OK from the sign-in screen makes the pack screen request its packs again, now
        // with the fresh session, and both groups load.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(4, groups(a).getChildCount());
    }
}
