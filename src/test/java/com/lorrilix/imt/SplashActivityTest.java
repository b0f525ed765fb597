/*
 * Checks where SplashActivity sends the user: with no stored session it starts NumberValidation,
 * and after signIn it starts MainActivity, which builds with its toolbar and content frame.
 */
package com.lorrilix.imt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorrilix.imt.activities.MainActivity;
import com.lorrilix.imt.activities.NumberValidation;
import com.lorrilix.imt.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void withoutSessionOpensNumberValidation() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The start is recorded during setup(), so no wait is needed.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NumberValidation.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withSessionOpensMainActivityWithToolbarAndContent() throws Exception {
        signIn("9876500001");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the splash's own intent, so whatever extras it carries reach
        // the activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.toolbar);
        assertNotNull(main.findViewById(R.id.content_frame));
    }
}
