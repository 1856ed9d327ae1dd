package com.brivano.android;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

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
        assertNotNull(((ImageView) splash.findViewById(R.id.bg_image)).getDrawable());

        start.performClick();

        assertEquals(RegistrationMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
