package com.brivano.android.mvc.navigation;

/**
 * Interface that manages basic interplay between screens
 */
public interface Navigator {
    /**
     * Navigates to the login screen
     */
    void toLogin();

    /**
     * Navigates to the main activity
     */
    void toMainActivity();

    /**
     * Navigates to the parent screen
     */
    void toParent();
}
