package com.brivano.android.ui;

import android.app.Activity;
import android.os.Bundle;

import com.brivano.android.R;
import com.brivano.android.mvc.Dependencies;

/**
 * The launcher: shows the splash with its start button.
 */
public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dependencies.INSTANCE.init(getApplicationContext());
        setContentView(R.layout.activity_splash_screen);
    }
}
