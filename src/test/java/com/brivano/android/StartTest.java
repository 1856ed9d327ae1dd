/*
 * Checks the two ways the splash activity routes a user: to RegistrationMain after the start
 * button when no account is stored, and straight on when one is. Each test begins from
 * freshInstall, so accounts and server data never carry over between tests. Navigation is asserted
 * from the Robolectric shadow, which records startActivity intents instead of opening the screens.
 */
package com.brivano.android;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brivano.android.mvc.conversation.view.PagerActivity;
import com.brivano.android.mvc.main.MainActivity;
import com.brivano.android.ui.SplashScreenActivity;
import com.sinch.verification.sample.RegistrationMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.freshInstall();
    }

    @Test
    public void launcherShowsSplashAndStartOpensThePhoneNumberScreen() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Button start = (Button) splash.findViewById(R.id.startButton);
        assertEquals(View.VISIBLE, start.getVisibility());
        // A non-null drawable shows the background image was actually set, not just that the view
        // exists.
        assertNotNull(((ImageView) splash.findViewById(R.id.bg_image)).getDrawable());

        // The next line asserts without idling the looper, so the click listener must start the
        // activity synchronously.
        start.performClick();

        assertEquals(RegistrationMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeredUserGoesOnToTheMainScreenOrToTheNotifiedConversation() {
        // With a stored account the splash hides the start button and forwards on its own, with no
        // click.
        TestSupport.signedIn("me", "Me", "447700900001");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.startButton).getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // This rebuilds what a notification tap carries; from_notification is the string "true",
        // not a boolean extra.
        Intent tap = new Intent(TestSupport.context(), SplashScreenActivity.class);
        tap.putExtra("sender", "me");
        tap.putExtra("destination", "friend");
        tap.putExtra("from_notification", "true");
        splash = Robolectric.buildActivity(SplashScreenActivity.class, tap).setup().get();
        Intent chat = shadowOf(splash).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("friend", chat.getStringExtra("destination"));
        // getIntExtra defaults to 0 here, so a missing pagerIndex fails the check instead of
        // passing.
        assertEquals(1, chat.getIntExtra("pagerIndex", 0));
    }
}
