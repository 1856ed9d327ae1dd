/*
 * Registration view contract: shows errors and an alert dialog by string resource id, and forwards
 * form submission, login choice and dialog dismissal to an attached listener.
 */
package com.brivano.android.mvc.registration.view;

public interface RegistrationDisplayer {

    void showErrorFromResourcesString(int errorMessage);
    void attach(RegistrationActionListener registrationActionListener);
    void detach(RegistrationActionListener registrationActionListener);
    void showRegistrationAlertDialog(int dialogTitle);
    interface RegistrationActionListener{
        void onRegistrationSubmit(String email, String password, String confirmPassword);
        void onLoginSelected();
        void onAlertDialogDismissed();
    }
}
