package com.brivano.android.mvc.login.view;

import com.brivano.android.ui.SplashScreenDisplayer;

/**
 * The screen shown while a user logs in: the splash, which hides its start button once the user is known.
 */
public interface LoginDisplayer extends SplashScreenDisplayer {

    void attach(LoginActionListener loginActionListener);

    void detach(LoginActionListener loginActionListener);

    void showAuthenticationError(String message);

    void showErrorFromResourcesString(int resourceId);

    interface LoginActionListener {
    }
}
