package com.brivano.android.mvc.navigation;

import android.support.annotation.NonNull;

/**
 * Interface that manages interplay with user when attempting to log in
 */
public interface LoginNavigator extends Navigator {
    /**
     * Prompts the user to attempt a login using Google+
     */
    void toGooglePlusLogin();

    /**
     * Shows the dialog for recovering a forgotten password
     */
    void showForgotDialog();

    /**
     * Leads the user to the registration screen
     */
    void toRegistration();

    /**
     * Sets up the listeners for login result callbacks and forgot dialog entries
     */
    void attach(@NonNull LoginResultListener listener, @NonNull ForgotDialogListener forgotDialogListener);

    /**
     * Removes the listeners registered by attach
     */
    void detach(@NonNull LoginResultListener listener, @NonNull ForgotDialogListener forgotDialogListener);

    /**
     * Listens to whether a login attempt with an external provider succeeded or not
     */
    interface LoginResultListener {
        /**
         * The error text is annotated non-null, so a failure always carries a message.
         */
        void onLoginFailed(@NonNull String error);

        /**
         * Google sign-in success passes back only the account email, annotated non-null.
         */
        void onGoogleLoginSuccess(@NonNull String email);
    }

    /**
     * Listens to whether a password recovery dialog has been confirmed
     */
    interface ForgotDialogListener {
        /**
         * Fires with the email entered in the forgot dialog when it is confirmed.
         */
        void onPositiveSelected(@NonNull String email);
    }
}
