package com.brivano.android.mvc.navigation;

import android.support.annotation.NonNull;

/**
 * Interface that manages interplay with user when attempting to register
 */
public interface RegistrationNavigator extends Navigator {

    /**
     * Sets up the listener for registration result callbacks
     */
    void attach(RegistrationResultListener listener);

    /**
     * Removes the listener registered by attach
     */
    void detach(RegistrationResultListener listener);

    /**
     * Leads the user back to the login screen
     */
    @Override
    public void toLogin();

    /**
     * Listens to whether a registration attempt succeeded or not
     */
    interface RegistrationResultListener {
        /**
         * A failure carries a message annotated non-null.
         */
        public void onRegistrationFailed(@NonNull String message);

        /**
         * A success reports the registered email, annotated non-null.
         */
        public void onRegistrationSuccess(@NonNull String email);
    }
}
