/*
 * Turns screen moves into Android activity calls: each target screen is started with an explicit
 * Intent from the held activity, and going to the parent finishes that activity. Subclasses use
 * the same activity to build their dialogs and start their pickers.
 */
package com.brivano.android.mvc.navigation;

import android.app.Activity;
import android.content.Intent;

import com.brivano.android.mvc.login.LoginActivity;
import com.brivano.android.mvc.main.MainActivity;

/**
 * {@link Navigator} that moves between the app's screens from an activity.
 */
public class AndroidNavigator implements Navigator {

    protected final Activity activity;

    public AndroidNavigator(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void toLogin() {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    @Override
    public void toMainActivity() {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    @Override
    public void toParent() {
        activity.finish();
    }
}
