/*
 * Exercises VouchersActivity, VoucherThankYouActivity and BrandDetailActivity against the test
 * server: the list and its remaining allowance, the two-voucher limit, submitting picks, a refusal
 * from the server, a failed load and a brand's detail. setUp signs in before each test and keeps
 * the session for posting to the server directly. open() and openFromDrawer() build the activity
 * and hand it to loaded(), which waits until rows are laid out. tick(), brand() and dialogText()
 * then read rows and the latest dialog.
 */
package com.lorrilix.imt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.imt.activities.BrandDetailActivity;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.activities.VoucherThankYouActivity;
import com.lorrilix.imt.activities.VouchersActivity;
import com.lorrilix.imt.adapters.AllVoucherAdapter;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

public class VouchersTest extends AppTestBase {

    /**
     * Kept from signIn so a test can post to the server as the same user.
     */
    private String session;

    @Before
    public void setUp() throws Exception {
        session = signIn("9876501010");
    }

    /** Opens Vouchers from MainActivity's drawer and waits for the list. */
    private VouchersActivity openFromDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer only starts an intent; the test checks its target and then builds
        // VouchersActivity from that intent.
        openFromDrawer(main, "Vouchers");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VouchersActivity.class.getName(), next.getComponent().getClassName());
        return loaded(Robolectric.buildActivity(VouchersActivity.class, next).setup().get());
    }

    private static VouchersActivity loaded(VouchersActivity a) {
        ListView list = a.findViewById(R.id.lv_voucher);
        // Waits for min(3, count) laid-out children, because tests tick rows up to index 2: five
        // vouchers need three children, while a list of one needs only one.
        await(() -> list.getAdapter() != null && list.getChildCount() >= Math.min(3, list.getAdapter().getCount()));
        return a;
    }

    private static VouchersActivity open() {
        return loaded(Robolectric.buildActivity(VouchersActivity.class).setup().get());
    }

    private static void tick(VouchersActivity a, int row) {
        ListView list = a.findViewById(R.id.lv_voucher);
        // Uses the row's child view, whose index equals its position while the list is unscrolled.
        list.getChildAt(row).findViewById(R.id.chkSelected).performClick();
    }

    private static String brand(VouchersActivity a, int row) {
        ListView list = a.findViewById(R.id.lv_voucher);
        // Reads the adapter's item rather than the row view.
        return ((AllVoucherAdapter) list.getAdapter()).getItem(row).brand_name;
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog exists or the latest one is dismissed, so assertNull means no dialog
        // is showing.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.tv_msg)).getText().toString();
    }

    @Test
    public void drawerOpensTheListWithTheAllowance() {
        VouchersActivity a = openFromDrawer();
        assertEquals("Vouchers", a.getTitle().toString());
        ListView list = a.findViewById(R.id.lv_voucher);
        assertEquals(5, list.getAdapter().getCount());
        // The user may pick two vouchers out of five.
        assertEquals("You can choose 2 more vouchers", ((TextView) a.findViewById(R.id.tv_number_vouchers)).getText().toString());
        assertEquals("Cafe Bloom", ((TextView) list.getChildAt(0).findViewById(R.id.tv_brand)).getText().toString());
        assertEquals("Free coffee with any breakfast", ((TextView) list.getChildAt(0).findViewById(R.id.tv_offer)).getText().toString());
        assertNull(dialogText());
    }

    @Test
    public void tickingPastTheAllowanceShowsTheLimitDialogAndUnticks() {
        VouchersActivity a = open();
        tick(a, 0);
        tick(a, 1);
        assertNull(dialogText());
        // The third tick passes the allowance of two: the limit dialog shows and the box stays
        // unticked.
        tick(a, 2);
        assertEquals("Oops you have selected more than the limit. You can select only 2 vouchers", dialogText());
        ListView list = a.findViewById(R.id.lv_voucher);
        assertFalse(((CheckBox) list.getChildAt(2).findViewById(R.id.chkSelected)).isChecked());
        // The dialog's OK button dismisses it.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        assertNull(dialogText());
    }

    @Test
    public void addingTwoOpensThankYouAndTheNextListShowsThemUsed() {
        VouchersActivity a = open();
        // Ticking and unticking the first frees its slot again; only the second and third are sent.
        tick(a, 0);
        tick(a, 0);
        tick(a, 1);
        tick(a, 2);
        assertNull(dialogText());
        a.findViewById(R.id.bt_proceed).performClick();
        // Proceeding finishes the activity and starts the thank-you screen.
        await(a::isFinishing);
        Intent thanks = shadowOf(a).getNextStartedActivity();
        assertEquals(VoucherThankYouActivity.class.getName(), thanks.getComponent().getClassName());

        VouchersActivity again = open();
        ListView list = again.findViewById(R.id.lv_voucher);
        // After two are added, the next list has three entries and reports the allowance as used
        // up.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Cafe Bloom", brand(again, 0));
        assertEquals("FitZone", brand(again, 1));
        assertEquals("You have already used all your 2 vouchers", ((TextView) again.findViewById(R.id.tv_number_vouchers)).getText().toString());
        // The used-up message also shows at once as a dialog, and again on any later tick.
        assertEquals("You have already used all your 2 vouchers", dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        tick(again, 0);
        assertEquals("You have already used all your 2 vouchers", dialogText());

        VoucherThankYouActivity ty = Robolectric.buildActivity(VoucherThankYouActivity.class, thanks).setup().get();
        ty.findViewById(R.id.bt_ok).performClick();
        // OK on the thank-you screen returns to MainActivity and finishes.
        assertEquals(MainActivity.class.getName(), shadowOf(ty).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ty.isFinishing());
    }

    @Test
    public void proceedingWithNonePickedShowsTheToast() {
        VouchersActivity a = open();
        tick(a, 0);
        // The second tick unticks, leaving nothing picked.
        tick(a, 0);
        a.findViewById(R.id.bt_proceed).performClick();
        assertEquals("Please select at least one voucher", ShadowToast.getTextOfLatestToast());
        // With nothing picked the activity stays open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void addRefusedByTheServerShowsItsMessageAndStays() throws Exception {
        VouchersActivity a = open();
        // The same device redeems one voucher elsewhere after the list was loaded.
        post("addvouchers", "device_id=" + enc(AppUtils.getDeviceId(a)) + "&voucherIds=vc5", session);
        tick(a, 0);
        tick(a, 1);
        a.findViewById(R.id.bt_proceed).performClick();
        // The server refuses two picks and its own message is shown as a toast.
        await(() -> "You can add only 1 more voucher".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void failedListLoadDismissesTheWaitDialog() throws Exception {
        int port;
        // Binding port 0 yields a free port; closing the socket leaves nothing listening there.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The base URL points at that port, so the list request fails to connect.
        System.setProperty(ApiConstants.BASE_URL_PROPERTY, "http://127.0.0.1:" + port + "/");
        try {
            VouchersActivity a = Robolectric.buildActivity(VouchersActivity.class).setup().get();
            Dialog wait = ShadowDialog.getLatestDialog();
            assertTrue(wait instanceof ProgressDialog);
            await(() -> !wait.isShowing());
            // After the failure the wait dialog is gone and no adapter was set.
            assertNull(((ListView) a.findViewById(R.id.lv_voucher)).getAdapter());
        } finally {
            // Restores the test server's URL so later tests reach it.
            System.setProperty(ApiConstants.BASE_URL_PROPERTY, server.baseUrl());
        }
    }

    @Test
    public void knowMoreOpensTheBrandDetail() {
        VouchersActivity a = open();
        ListView list = a.findViewById(R.id.lv_voucher);
        // Row 1's "know more" link opens the brand detail with the voucher's id.
        list.getChildAt(1).findViewById(R.id.tv_more).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(BrandDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("vc2", detail.getStringExtra("id"));
        BrandDetailActivity b = Robolectric.buildActivity(BrandDetailActivity.class, detail).setup().get();
        // The title is set at once, while the offer text loads later, so the offer is awaited.
        assertEquals("Reel Cinemas", b.getTitle().toString());
        TextView offer = b.findViewById(R.id.tv_offer);
        await(() -> offer.getText().length() > 0);
        assertEquals("Buy one ticket, get one free", offer.getText().toString());
        assertEquals("Valid Monday to Thursday on 2D shows.", ((TextView) b.findViewById(R.id.tv_description)).getText().toString());
    }
}
