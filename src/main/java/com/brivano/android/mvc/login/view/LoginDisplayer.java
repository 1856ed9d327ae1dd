package com.brivano.android.mvc.login.view;

/**
 * The screen shown while a user logs in: the splash, which hides its start button once the user is known.
 */
public interface LoginDisplayer {

    void attach(LoginActionListener loginActionListener);

    void detach(LoginActionListener loginActionListener);

    void removeDisplay();

    void showAuthenticationError(String message);

    void showErrorFromResourcesString(int resourceId);

    interface LoginActionListener {
    }
}
