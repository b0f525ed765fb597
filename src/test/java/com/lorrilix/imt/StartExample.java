package com.lorrilix.imt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lorrilix.imt.activities.MainActivity;

import org.junit.Test;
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
        MainActivity main = signInFromSplash("9876543210");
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
