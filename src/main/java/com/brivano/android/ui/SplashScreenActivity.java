package com.brivano.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivano.android.R;
import com.brivano.android.account.AccountDao;
import com.brivano.android.mvc.Dependencies;
import com.brivano.android.mvc.background_startup.service.AndroidServiceStartOnBoot;
import com.brivano.android.mvc.main.MainActivity;
import com.brivano.android.mvc.navigation.AndroidConversationsNavigator;
import com.brivano.android.mvc.navigation.AndroidNavigator;

/**
 * The launcher: shows the splash with its start button to a new user; takes a registered user on to
 * the main screen, or to the conversation that a tapped notification names.
 */
public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dependencies.INSTANCE.init(getApplicationContext());
        setContentView(R.layout.activity_splash_screen);
        goOn(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        goOn(intent);
    }

    private void goOn(Intent intent) {
        if (new AccountDao(getApplicationContext()).getAccountUser() == null) {
            return;
        }
        ((SplashScreenDisplayer) findViewById(R.id.splashScreenView)).removeDisplay();
        startService(new Intent(this, AndroidServiceStartOnBoot.class));
        if ("true".equals(intent.getStringExtra("from_notification"))) {
            Bundle bundle = new Bundle();
            bundle.putInt("pagerIndex", 1);
            bundle.putString("sender", intent.getStringExtra("sender"));
            bundle.putString("destination", intent.getStringExtra("destination"));
            new AndroidConversationsNavigator(this, new AndroidNavigator(this)).toSelectedConversation(bundle);
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
