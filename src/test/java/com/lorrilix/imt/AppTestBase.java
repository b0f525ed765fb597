/*
 * Shared base for Robolectric UI tests: before each test class it starts an in-process stub
 * backend and points the app's base URL system property at it, and stops it afterwards. Helpers
 * drive the app as a user would, from SplashActivity through the sign-in screen or through the
 * navigation drawer, while signIn and post talk to the stub directly over HTTP to set up state.
 * Because Volley replies arrive on other threads, every wait goes through await, which repeatedly
 * idles the main looper and polls a condition for up to 15 seconds.
 */
package com.lorrilix.imt;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.activities.NumberValidation;
import com.lorrilix.imt.activities.SplashActivity;
import com.lorrilix.imt.server.StubServer;
import com.lorrilix.imt.utils.ApiConstants;
import com.lorrilix.imt.utils.AppSharedPrefrence;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Runs the backend replacement on a free port for each test class and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * One server per test class, shared by all its tests and by the static helpers of subclasses.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
        // Set before any activity is built, so the app's requests go to the stub.
        System.setProperty(ApiConstants.BASE_URL_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: Volley answers from its own threads. */
    protected static void await(BooleanSupplier done) {
        // Wall-clock deadline of 15 seconds; the 20 ms sleep gives background network threads time
        // to post their results between looper runs.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs main-looper tasks already due, such as posted Volley responses, before the
            // condition is checked.
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Reached only when the condition never held before the deadline.
        fail("timed out waiting");
    }

    /** Opens a drawer entry as a user does: the toolbar's menu button, then the entry's row. */
    protected static void openFromDrawer(MainActivity main, String entry) {
        View menu = null;
        // The last ImageButton among the toolbar's children is taken as the drawer's menu button.
        for (int i = 0; i < main.toolbar.getChildCount(); i++)
            if (main.toolbar.getChildAt(i) instanceof ImageButton) menu = main.toolbar.getChildAt(i);
        assertTrue(menu.isShown());
        menu.performClick();
        ListView drawer = main.findViewById(R.id.lv_drawer);
        int position = 0;
        while (!entry.equals(drawer.getItemAtPosition(position).toString())) position++;
        // Scrolls the row into view so that it has a child view to click.
        drawer.setSelection(position);
        int row = position;
        slideDrawer(main, () -> main.drawerLayout.isDrawerOpen(Gravity.START) && drawer.isShown()
                && row >= drawer.getFirstVisiblePosition() && row <= drawer.getLastVisiblePosition());
        // The child index is the adapter position minus the first visible position, because a
        // ListView only holds views for visible rows.
        drawer.performItemClick(drawer.getChildAt(row - drawer.getFirstVisiblePosition()), row, row);
        // Waits until the drawer has fully closed so the next screen is in view.
        slideDrawer(main, () -> !main.drawerLayout.isDrawerVisible(Gravity.START));
    }

    /** Runs the drawer's slide frame by frame: the drawer moves on each drawn frame, and nothing draws here. */
    private static void slideDrawer(MainActivity main, BooleanSupplier done) {
        await(() -> {
            // Advances the drawer's settling animation one step, then lets 16 ms of looper time,
            // about one frame, pass.
            main.drawerLayout.computeScroll();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    /** Starts the app at SplashActivity, which opens the sign-in screen when no session is stored. */
    protected static NumberValidation openSignIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's next started intent is reused, with its extras, to build the sign-in
        // activity.
        return Robolectric.buildActivity(NumberValidation.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    protected static void sendCode(NumberValidation nv, String mobile) {
        ((EditText) nv.findViewById(R.id.et_mobile)).setText(mobile);
        assertTrue(nv.findViewById(R.id.btn_send_code).isShown());
        nv.findViewById(R.id.btn_send_code).performClick();
        // The send only counts as done once the stub has recorded a code for that number.
        await(() -> server.lastOtp(mobile) != null);
    }

    protected static void verify(NumberValidation nv, String code) {
        ((EditText) nv.findViewById(R.id.et_otp)).setText(code);
        assertTrue(nv.findViewById(R.id.btn_verify).isShown());
        nv.findViewById(R.id.btn_verify).performClick();
    }

    /** Starts the app at SplashActivity and signs in on screen with the code the server sent. */
    protected static MainActivity signInFromSplash(String mobile) {
        NumberValidation nv = openSignIn();
        sendCode(nv, mobile);
        // The code recorded by the stub is typed, so the correct code is always entered.
        verify(nv, server.lastOtp(mobile));
        // Peek leaves the intent in place for the get below, which builds MainActivity from it.
        await(() -> shadowOf(nv).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(nv).getNextStartedActivity()).setup().get();
    }

    /** Signs the mobile number in on the server and stores the session as NumberValidation does. */
    protected static String signIn(String mobile) throws Exception {
        post("sendotp", "mobile=" + enc(mobile), null);
        // The code is read only after sendotp has returned, as post blocks until its reply has
        // been read.
        String body = post("verifyotp", "mobile=" + enc(mobile) + "&otp=" + server.lastOtp(mobile), null);
        // The verify reply carries session_id; the whole reply is stored as the profile.
        String session = new ObjectMapper().readTree(body).get("session_id").asText();
        AppSharedPrefrence.putString(context(), AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID, session);
        AppSharedPrefrence.putString(context(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, body);
        return session;
    }

    /** A form POST to the server, straight from the test. */
    protected static String post(String path, String form, String session) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // Enabling output turns the request into a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (session != null) {
            // The session goes in the authorization header, and only when one is given.
            c.setRequestProperty("authorization", session);
        }
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws an IOException here for error statuses, so a failing request
        // fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
