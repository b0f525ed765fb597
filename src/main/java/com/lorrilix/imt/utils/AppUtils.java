/*
 * Collects static helpers used across screens: toasts, network check, device id, unit conversion,
 * date of birth conversion, keyboard hiding, profile photo file path and decoding, and URL
 * building. The date helpers share one strict parse method and two patterns, a shown "dd MMMM
 * yyyy" and a server "yyyy M d". Image and share URLs are built from the ApiConstants base URL and
 * AppConstants.SHARE_URL.
 */
package com.lorrilix.imt.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lorrilix.imt.application.NexgTvApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Static helpers shared by the screens.
 */
public class AppUtils {

    private static final String SHOWN_DOB_FORMAT = "dd MMMM yyyy";
    private static final String SERVER_DOB_FORMAT = "yyyy M d";

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isInternetOn(Context context) {
        return NetworkConnection.getInstance().isConnected(context);
    }

    public static String getDeviceId(Context context) {
        // Prefers the system ANDROID_ID; when that is empty, a random UUID is created once and
        // stored under device_id, so later calls return the same value.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = AppSharedPrefrence.getString(context, "device_id");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                AppSharedPrefrence.putString(context, "device_id", id);
            }
        }
        return id;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: at density 1.5, 5 dp is 7.5 and becomes 8 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Turns the shown "dd MMMM yyyy" date into the server's "yyyy M d"; null when it is not a date. */
    public static String getUserDob(String shownDate) {
        // Example: "05 March 1990" becomes "1990 3 5". Month names are parsed in the default
        // locale.
        Date date = parse(shownDate, SHOWN_DOB_FORMAT);
        return date == null ? null : new SimpleDateFormat(SERVER_DOB_FORMAT).format(date);
    }

    public static String getUserFormatedDob(String serverDob, boolean showFullMonth) {
        Date date = parse(serverDob, SERVER_DOB_FORMAT);
        // The reverse of getUserDob, for example "1990 3 5" gives "05 March 1990"; text that does
        // not parse gives an empty string.
        return date == null ? "" : new SimpleDateFormat(SHOWN_DOB_FORMAT).format(date);
    }

    /** Whole years since the server's "yyyy M d" birth date: one less while this year's birthday is still to come. */
    public static int getAge(String serverDob) {
        Calendar born = Calendar.getInstance();
        born.setTime(parse(serverDob, SERVER_DOB_FORMAT));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // Month times 100 plus day orders dates within a year. Born 15 June (5*100+15=515) and
        // today 10 March (2*100+10=210): 210 < 515, so the birthday has not come yet and one year
        // is taken off.
        if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.MONTH) * 100 + born.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    private static Date parse(String text, String pattern) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Strict parsing rejects dates such as "1990 2 30" instead of rolling them into March.
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the window's decor view still supplies a token that
            // hideSoftInputFromWindow can use.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The camera/crop file of the profile photo, in the app's external files dir (internal when absent). */
    public static String getFilePath() {
        Context context = NexgTvApplication.getInstance();
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // dir is used then.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, "profile_capture.jpg").getAbsolutePath();
    }

    /** Decodes a down-sampled bitmap no smaller than the requested size; throws when the file is no image. */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the image size into outWidth and outHeight without allocating
        // pixels.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // The sample size doubles while the next halving still meets both requested sizes. For
        // 4000x3000 with a request of 1000x700: 2 gives 2000x1500, 4 gives 1000x750, 8 would give
        // 500 wide, so 4 is used.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IllegalArgumentException("Cannot decode " + path);
        }
        return bitmap;
    }

    /** An image URL sized height x width for the given public id; null when there is no id. */
    public static String makeCloudinaryImageUrl(int height, int width, String publicId) {
        if (publicId == null || publicId.trim().length() == 0) {
            return null;
        }
        StringBuilder transform = new StringBuilder();
        // Zero or negative sizes are left out: height 200 with width 0 gives "h_200,c_fill".
        if (height > 0) {
            transform.append("h_").append(height).append(',');
        }
        if (width > 0) {
            transform.append("w_").append(width).append(',');
        }
        transform.append("c_fill");
        return ApiConstants.getBaseUrl() + "image/upload/" + transform + "/" + publicId.trim();
    }

    public static String makeShareUrl(String name, String code) {
        try {
            // Null code and name are sent as empty values; both are URL-encoded.
            return AppConstants.SHARE_URL + "?code=" + URLEncoder.encode(code == null ? "" : code, "UTF-8")
                    + "&name=" + URLEncoder.encode(name == null ? "" : name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
