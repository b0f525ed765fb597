/*
 * Exercises MyProfileActivity: the first-time form (sv_login), the profile view (sv_non_login)
 * with its edit toggle, the date pickers, gallery and camera photos with cropping, social
 * sign-ins, and validation. Each result is checked by reading the profile back from the server
 * with the test's own session. open signs in a fresh user and can seed the server profile and the
 * app's cached copy before the activity is built, so the screen starts from that profile. NATIVE
 * graphics mode makes Bitmap creation, PNG compression and cropping produce real pixels, which the
 * square-photo checks measure.
 */
package com.lorrilix.imt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.activities.MyProfileActivity;
import com.lorrilix.imt.fragments.DatePickerFragment;
import com.lorrilix.imt.imagecropper.Crop;
import com.lorrilix.imt.imagecropper.CropImageActivity;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.AppSharedPrefrence;
import com.lorrilix.imt.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyProfileTest extends AppTestBase {

    /**
     * Static, so numbers keep rising across tests in this class: the first open uses "9811100001"
     * and the second "9811100002".
     */
    private static int users;
    private String session;

    /** A new user; with a form, the server holds that profile and the app has it cached. */
    private MyProfileActivity open(String form) throws Exception {
        session = signIn("98111" + String.format("%05d", ++users));
        if (form != null) {
            // The server's reply to the profile post is cached as USER_PROFILE_INFO, so the
            // activity reads the same profile the server holds.
            AppSharedPrefrence.putString(context(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, post("profile", form, session));
        }
        return Robolectric.buildActivity(MyProfileActivity.class).setup().get();
    }

    private JsonNode serverProfile() throws Exception {
        // An empty profile post returns the stored profile unchanged, whose result node holds the
        // fields under test.
        return new ObjectMapper().readTree(post("profile", "", session)).get("result");
    }

    private static <T extends View> T v(Activity a, int id) {
        // The return type is inferred from the caller's target type, so views need no cast at the
        // call site.
        return a.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void tap(Activity a, int id) {
        // Asserts visibility first so that a button hidden in the current mode fails the test
        // instead of being clicked unseen.
        assertTrue(a.findViewById(id).isShown());
        a.findViewById(id).performClick();
    }

    private static void pick(Activity a, int field, int y, int m, int d) {
        tap(a, field);
        DatePickerDialog dialog = (DatePickerDialog) ((DatePickerFragment) a.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // The latest pickable date must lie more than 86,000,000 ms (just under a day) before now,
        // so today cannot be chosen.
        assertTrue(dialog.getDatePicker().getMaxDate() < System.currentTimeMillis() - 86000000L);
        // Months start at 0 here: pick(a, field, 1990, 2, 5) shows "05 March 1990" and the server
        // stores "1990 3 5".
        dialog.updateDate(y, m, d);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void awaitSaved(Activity a) {
        // The name field is disabled once edit mode ends after a save, so this marks the save as
        // finished.
        await(() -> !v(a, R.id.profile_name).isEnabled());
    }

    @Test
    public void drawerOpensFirstTimeFormThatSubmitsAndSwitchesToProfileView() throws Exception {
        session = signIn("9811000000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openFromDrawer(main, main.getString(R.string.my_Profile));
        // The drawer only starts an intent, so the activity is built from that intent to follow
        // the real launch.
        MyProfileActivity a = Robolectric.buildActivity(MyProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(v(a, R.id.sv_login).isShown());
        type(a, R.id.et_name, "Asha");
        type(a, R.id.et_email, "asha@example.com");
        pick(a, R.id.et_dob, 1990, 2, 5);
        assertEquals("05 March 1990", text(a, R.id.et_dob));
        tap(a, R.id.fl_go_to_next);

        await(() -> v(a, R.id.sv_non_login).isShown());
        assertEquals("Asha asha@example.com 05 March 1990",
                text(a, R.id.profile_name) + " " + text(a, R.id.et_email_id) + " " + text(a, R.id.et_birthday_value));
        assertEquals("1990 3 5", serverProfile().get("dob").asText());
    }

    @Test
    public void editSavesNameEmailAndBirthday() throws Exception {
        // The stored "1990 3 5" must be shown as "05 March 1990".
        MyProfileActivity a = open("first_name=Old&dob=" + enc("1990 3 5"));
        assertEquals("05 March 1990", text(a, R.id.et_birthday_value));
        tap(a, R.id.profile_edit_frame);
        assertTrue(v(a, R.id.et_email_id).isEnabled());
        type(a, R.id.profile_name, "Ravi");
        type(a, R.id.et_email_id, "ravi@example.com");
        // Month 11 is December, stored as "1985 12 1".
        pick(a, R.id.et_birthday_value, 1985, 11, 1);
        ((EditText) v(a, R.id.et_email_id)).onEditorAction(EditorInfo.IME_ACTION_DONE);

        // Only the Done action on the email field was sent, so it is what starts this save.
        awaitSaved(a);
        JsonNode p = serverProfile();
        assertEquals("Ravi ravi@example.com 1985 12 1", p.get("first_name").asText() + " " + p.get("email").asText() + " " + p.get("dob").asText());
        assertEquals("01 December 1985", text(a, R.id.et_birthday_value));
    }

    @Test
    public void pickedAndCroppedPhotoUploadsAndShows() throws Exception {
        MyProfileActivity a = open("first_name=Asha");
        tap(a, R.id.profile_edit_frame);
        tap(a, R.id.profile_image);
        assertEquals(View.VISIBLE, v(a, R.id.fl_pic_image).getVisibility());
        tap(a, R.id.tv_gallery);
        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // The gallery asks for read access with request code 1; the grant is then made and the
        // result delivered by hand.
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(a.getApplication()).grantPermissions(read);
        a.onRequestPermissionsResult(1, read, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        // A chooser is started, wrapping an ACTION_PICK intent.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked URI reads a 400×300 PNG, so the crop has to turn a non-square image into a
        // square one.
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(400, 300)));
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        crop(a);

        // Tapping the edit frame again ends editing and saves with the cropped photo.
        tap(a, R.id.profile_edit_frame);
        int header = a.getResources().getColor(R.color.drawer_header);
        // Volley's ImageLoader hands out images after a 100 ms batch delay on the paused main looper.
        await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return ((ColorDrawable) v(a, R.id.toolbar).getBackground()).getColor() == header;
        });
        // The uploaded image is fetched from the URL the server stored; a 400×300 source must come
        // back square.
        java.awt.image.BufferedImage up = ImageIO.read(new URL(serverProfile().get("user_image").asText()));
        assertEquals(up.getWidth(), up.getHeight());
    }

    /** A photo cropped and then removed in the same visit is not uploaded by the save. */
    @Test
    public void cameraPhotoIsCroppedFromTheProviderUriAndRemovingItBeforeSavingLeavesNoImage() throws Exception {
        MyProfileActivity a = open("first_name=Asha");
        tap(a, R.id.profile_edit_frame);
        tap(a, R.id.profile_image);
        // Granted up front so that the camera button starts the capture without asking for
        // permission.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(a, R.id.tv_camera);
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        // The capture must be written to a URI of the app's own file provider.
        assertEquals("com.lorrilix.imt.provider", ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        // Puts a 300×500 PNG where the app expects the camera's file, since no camera runs.
        Files.write(Paths.get(AppUtils.getFilePath()), png(300, 500));
        // The camera result carries no data intent, so the crop has to start from the provider
        // file.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(a);

        tap(a, R.id.profile_image);
        tap(a, R.id.tv_cross);
        tap(a, R.id.profile_edit_frame);
        awaitSaved(a);
        // The removed photo must not be uploaded, leaving user_image empty.
        assertEquals("", serverProfile().get("user_image").asText());
    }

    private static byte[] png(int w, int h) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // A blank ARGB bitmap of the given size; PNG is lossless, so the quality of 100 has no
        // effect.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, b);
        return b.toByteArray();
    }

    /** Crops in the screen the profile started and checks that a square photo shows. */
    private static void crop(MyProfileActivity a) {
        IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        // The profile screen must have started the crop with Crop.REQUEST_CROP.
        assertEquals(Crop.REQUEST_CROP, req.requestCode);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, req.intent).setup().get();
        tap(crop, R.id.btn_crop_done);
        // The crop screen's own result code and intent are handed back to the profile screen.
        shadowOf(a).receiveResult(req.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // After cropping, the photo picker panel must be hidden.
        assertEquals(View.GONE, v(a, R.id.fl_pic_image).getVisibility());
        Bitmap shown = ((BitmapDrawable) ((ImageView) v(a, R.id.profile_image)).getDrawable()).getBitmap();
        assertEquals(shown.getWidth(), shown.getHeight());
    }

    @Test
    public void eachSocialSignInSubmitsWithItsOwnId() throws Exception {
        int[] buttons = {R.id.fl_fb, R.id.fl_twitter, R.id.fl_google_plus};
        String[] ids = {"fb_id", "tw_id", "g_id"};
        // Request codes each provider's sign-in is expected to start with, in button order.
        int[] requests = {64206, 140, 0};
        for (int i = 0; i < 3; i++) {
            MyProfileActivity a = open(null);
            tap(a, buttons[i]);
            if (i == 2) {
                String[] accounts = {Manifest.permission.GET_ACCOUNTS};
                // The Google button first asks for account access with request code 215.
                assertEquals(215, shadowOf(a).getLastRequestedPermission().requestCode);
                shadowOf(a.getApplication()).grantPermissions(accounts);
                a.onRequestPermissionsResult(215, accounts, new int[]{PackageManager.PERMISSION_GRANTED});
            }
            IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(requests[i], chooser.requestCode);
            shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user" + i + "@example.com"));
            await(() -> v(a, R.id.sv_non_login).isShown());
            assertEquals("user" + i, text(a, R.id.profile_name));
            JsonNode p = serverProfile();
            for (int j = 0; j < 3; j++) {
                // Only the id of the provider just used may be non-empty; the field name is the
                // failure message.
                assertEquals(ids[j], i == j, !p.get(ids[j]).asText().isEmpty());
            }
        }
    }

    @Test
    public void blankNameSendsNothing() throws Exception {
        AtomicInteger sent = new AtomicInteger();
        // Counts every request queued on the app's queue while the blank names are submitted; any
        // count above 0 fails the test.
        RequestQueue.RequestEventListener counter = (r, e) -> sent.addAndGet(e == RequestQueue.RequestEvent.REQUEST_QUEUED ? 1 : 0);
        RequestQueue queue = ApiCall.getInstance().getRequestQueue(context());
        queue.addRequestEventListener(counter);
        MyProfileActivity first = open(null);
        type(first, R.id.et_email, "a@example.com");
        tap(first, R.id.fl_go_to_next);
        // An email alone, with no name, is refused with the enter-details toast.
        assertEquals(first.getString(R.string.tv_enter_details), ShadowToast.getTextOfLatestToast());

        MyProfileActivity edit = open("first_name=Asha");
        tap(edit, R.id.profile_edit_frame);
        // A name of spaces only counts as blank.
        type(edit, R.id.profile_name, "  ");
        tap(edit, R.id.profile_edit_frame);
        assertEquals(edit.getString(R.string.tv_enter_details), ShadowToast.getTextOfLatestToast());
        // The refused save leaves edit mode on.
        assertTrue(v(edit, R.id.profile_name).isEnabled());
        queue.removeRequestEventListener(counter);
        assertEquals(0, sent.get());
    }

    @Test
    public void invalidEmailToastsAndTheFormGoesOutWithoutIt() throws Exception {
        MyProfileActivity a = open(null);
        type(a, R.id.et_name, "Asha");
        type(a, R.id.et_email, "not-an-email");
        ((EditText) v(a, R.id.et_email)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(a.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        await(() -> v(a, R.id.sv_non_login).isShown());
        JsonNode p = serverProfile();
        // An invalid email is refused with a toast, yet the form is still sent without it: "Asha"
        // plus an empty email gives "Asha".
        assertEquals("Asha", p.get("first_name").asText() + p.get("email").asText());
    }

    @Test
    public void removedPhotoIsRemovedByOneSaveOnlyAndTheBirthdayRoundTrips() throws Exception {
        MyProfileActivity a = open("first_name=Asha&dob=" + enc("1990 3 5") + "&social_image_url=" + enc(server.baseUrl() + "img/a"));
        tap(a, R.id.profile_edit_frame);
        tap(a, R.id.profile_image);
        tap(a, R.id.tv_cross);
        assertEquals(View.GONE, v(a, R.id.fl_pic_image).getVisibility());
        tap(a, R.id.profile_edit_frame);
        awaitSaved(a);
        JsonNode p = serverProfile();
        // Removing the photo clears user_image and keeps the birthday: "" plus "1990 3 5".
        assertEquals("1990 3 5", p.get("user_image").asText() + p.get("dob").asText());

        String next = server.baseUrl() + "img/b";
        // The server gets a new social image, so the next save would clear it only if the removal
        // were still pending.
        post("profile", "social_image_url=" + enc(next), session);
        tap(a, R.id.profile_edit_frame);
        type(a, R.id.profile_name, "Asha K");
        tap(a, R.id.profile_edit_frame);
        awaitSaved(a);
        p = serverProfile();
        // The second save, which changes only the name, must keep the server's new image.
        assertEquals("Asha K " + next, p.get("first_name").asText() + " " + p.get("user_image").asText());
    }
}
