/*
 * Robolectric tests of sign-in through NumberValidation. Each test enters a mobile number, sends
 * for a code, enters the code the server issued (read with server.lastOtp) and checks which
 * activity starts next and what is stored in AppSharedPrefrence. The cases cover success from the
 * splash screen, a wrong code or a missing number, an unreachable backend, sign-in started for a
 * result, and a stored session the server rejects on MainActivity. openSignIn, sendCode, verify,
 * signIn, await and post come from AppTestBase.
 */
package com.lorrilix.imt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.activities.NumberValidation;
import com.lorrilix.imt.activities.SplashActivity;
import com.lorrilix.imt.payment.SelectPackActivity;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

public class SignInTest extends AppTestBase {

    /**
     * Reads the stored session id; the tests expect "" when no session is held.
     */
    private static String session() {
        return AppSharedPrefrence.getString(context(), AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID);
    }

    @Test
    public void serversCodeSignsInFromSplashToMainActivity() throws Exception {
        NumberValidation nv = openSignIn();
        sendCode(nv, "9876500101");
        verify(nv, server.lastOtp("9876500101"));
        // The move to MainActivity comes only after the server's reply, so the test waits for a
        // started activity first.
        await(() -> shadowOf(nv).peekNextStartedActivity() != null);

        Intent next = shadowOf(nv).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(nv.isFinishing());
        // The whole sign-in reply is stored as JSON; its session_id must match the separately
        // stored session.
        JSONObject profile = new JSONObject(AppSharedPrefrence.getString(context(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO));
        assertEquals(200, profile.getInt("error_code"));
        assertEquals("9876500101", profile.getJSONObject("result").getString("mobile"));
        assertEquals(profile.getString("session_id"), session());
        // the stored session is one the server knows: the next start goes straight to MainActivity
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeOrNoNumberIsRefusedAndTheScreenStays() {
        NumberValidation nv = openSignIn();
        // Sending with an empty number field produces the mobile_number prompt as a toast.
        nv.findViewById(R.id.btn_send_code).performClick();
        assertEquals(nv.getString(R.string.mobile_number), ShadowToast.getTextOfLatestToast());

        sendCode(nv, "9876500102");
        String right = server.lastOtp("9876500102");
        // Picks a code sure to be wrong: "000000", unless that happens to be the real code, in
        // which case "111111".
        verify(nv, right.equals("000000") ? "111111" : "000000");
        await(() -> "Invalid code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(nv.isFinishing());
        assertNull(shadowOf(nv).getNextStartedActivity());
        // A refused code leaves no session stored.
        assertEquals("", session());
        // The failed attempt did not make the server issue a new code.
        assertEquals(right, server.lastOtp("9876500102"));
    }

    @Test
    public void unreachableBackendShowsNoConnection() throws Exception {
        NumberValidation nv = openSignIn();
        // Kept so that finally can restore it for the tests that run after this one in the same
        // JVM.
        String base = System.getProperty(ApiConstants.BASE_URL_PROPERTY);
        int port;
        // Binding port 0 gets a free port, and the socket closes at once, so nothing listens there
        // when the app connects.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The send below must read this new value, so it has to be set before the button is
        // tapped.
        System.setProperty(ApiConstants.BASE_URL_PROPERTY, "http://127.0.0.1:" + port + "/");
        try {
            ((EditText) nv.findViewById(R.id.et_mobile)).setText("9876500103");
            nv.findViewById(R.id.btn_send_code).performClick();
            await(() -> nv.getString(R.string.no_internet_connection).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty(ApiConstants.BASE_URL_PROPERTY, base);
        }
        // After the connection error, the screen does not finish.
        assertFalse(nv.isFinishing());
    }

    /** SelectPackActivity meets an unknown session and starts the sign-in for a result (1001). */
    @Test
    public void signInForResultReturnsOkToTheCaller() {
        // An id the server does not know.
        AppSharedPrefrence.putString(context(), AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID, "no-such-session");
        // Empty charge code and packs extras are enough for the pack screen to start.
        SelectPackActivity packs = Robolectric.buildActivity(SelectPackActivity.class,
                new Intent(context(), SelectPackActivity.class).putExtra("charge_code", "").putExtra("packs", "")).setup().get();
        await(() -> shadowOf(packs).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadowOf(packs).getNextStartedActivityForResult();
        assertEquals(NumberValidation.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(1001, asked.requestCode);
        // Also takes the same start off the general started-activity queue.
        shadowOf(packs).getNextStartedActivity();

        // Built from the intent that SelectPackActivity asked for, so any extras in it reach the
        // sign-in screen.
        ActivityController<NumberValidation> controller = Robolectric.buildActivity(NumberValidation.class, asked.intent);
        // The calling activity is set before setup, so the sign-in screen already counts as
        // started for a result while it is being created.
        shadowOf(controller.get()).setCallingActivity(packs.getComponentName());
        NumberValidation nv = controller.setup().get();
        sendCode(nv, "9876500104");
        verify(nv, server.lastOtp("9876500104"));
        // A sign-in started for a result finishes on success instead of starting MainActivity.
        await(nv::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(nv).getResultCode());
        assertNull(shadowOf(nv).getNextStartedActivity());
        assertTrue(session().length() > 0);
    }

    /** Home's request on launch and MainActivity's own filter request meet 220 (sections: their own tests). */
    @Test
    public void unknownSessionOnAnyScreenReturnsToSplash() throws Exception {
        // Two rounds. With tap 0 the session expires before MainActivity is built, so the first
        // request it makes meets it. With R.id.iv_filter the session expires after Home's pager
        // has an adapter, and the filter icon is then tapped.
        for (int tap : new int[]{0, R.id.iv_filter}) {
            // Each round signs in again, because the previous round ends with the session cleared.
            signIn("9876500105");
            if (tap == 0)
                AppSharedPrefrence.putString(context(), AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID, "expired");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            if (tap != 0) {
                ViewPager home = (ViewPager) main.findViewById(R.id.pager);
                await(() -> home.getAdapter() != null);
                AppSharedPrefrence.putString(context(), AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID, "expired");
                main.findViewById(tap).performClick();
            }
            await(() -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(main.isFinishing());
            // Returning to the splash screen clears the stored session.
            assertEquals("", session());
        }
    }
}
