package com.lorrilix.imt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.activities.NumberValidation;
import com.lorrilix.imt.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start example, not a test (the README names its command): runs the backend replacement, launches
 * SplashActivity, signs in with the code the server printed and saves MainActivity's screen as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        NumberValidation signIn = Robolectric.buildActivity(NumberValidation.class, next).setup().get();
        String mobile = "9876543210";
        ((EditText) signIn.findViewById(R.id.et_mobile)).setText(mobile);
        signIn.findViewById(R.id.btn_send_code).performClick();
        await(() -> server.lastOtp(mobile) != null);
        ((EditText) signIn.findViewById(R.id.et_otp)).setText(server.lastOtp(mobile));
        signIn.findViewById(R.id.btn_verify).performClick();
        await(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(signIn).getNextStartedActivity())
                .setup().get();
        long until = System.currentTimeMillis() + 3000;
        await(() -> System.currentTimeMillis() > until);
        View root = main.getWindow().getDecorView().getRootView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("saved target/start.png " + root.getWidth() + "x" + root.getHeight());
    }
}
