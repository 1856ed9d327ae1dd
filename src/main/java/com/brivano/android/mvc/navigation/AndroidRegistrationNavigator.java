/*
 * Navigator for the registration screen: its screen moves come from AndroidNavigator, while attach
 * and detach accept a result listener and do nothing with it, so no registration result is
 * delivered through this class.
 */
package com.brivano.android.mvc.navigation;

import android.app.Activity;

/**
 * {@link RegistrationNavigator} of the registration screen.
 */
public class AndroidRegistrationNavigator extends AndroidNavigator implements RegistrationNavigator {

    public AndroidRegistrationNavigator(Activity activity) {
        super(activity);
    }

    @Override
    public void attach(RegistrationResultListener listener) {
    }

    @Override
    public void detach(RegistrationResultListener listener) {
    }
}
