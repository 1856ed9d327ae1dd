/*
 * Drives the registration screen. startPresenting attaches the form listener, reacts to the first
 * authentication state and watches registration results; stopPresenting detaches the listener and
 * drops those subscriptions. Form submissions are validated here and reach RegistrationService
 * only when every check passes. A successful authentication stores the account and the session
 * user, then opens contact synchronisation. A failed one starts registration with credentials
 * taken from ViewSession, and a true registration result clears Dependencies and opens
 * LoginActivity.
 */
package com.brivano.android.mvc.registration.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;

import com.brivano.android.R;
import com.brivano.android.account.AccountSession;
import com.brivano.android.account.AccountUtil;
import com.brivano.android.mvc.Dependencies;
import com.brivano.android.mvc.conversation.view.ViewSession;
import com.brivano.android.mvc.login.LoginActivity;
import com.brivano.android.mvc.login.data_model.Authentication;
import com.brivano.android.mvc.login.service.LoginService;
import com.brivano.android.mvc.main.MainActivity;
import com.brivano.android.mvc.navigation.RegistrationNavigator;
import com.brivano.android.mvc.registration.RegistrationActivity;
import com.brivano.android.mvc.registration.service.RegistrationService;
import com.brivano.android.mvc.registration.view.RegistrationDisplayer;
import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.ui.contact.PhoneContactSynchronizeActivity;

import rx.Subscription;
import rx.functions.Action1;

public class RegistrationPresenter {
    private final RegistrationDisplayer registrationDisplayer;
    private final RegistrationService registrationService;
    private final RegistrationNavigator navigator;
    private final LoginService loginService;
    /**
     * Serves both as the Context passed to services and as the component that starts screens;
     * toMainActivity also needs it to be a RegistrationActivity.
     */
    private Context context;
    private Subscription subscription, loginSubscription, userSubscription;
    private final RegistrationDisplayer.RegistrationActionListener actionListener = new RegistrationDisplayer.RegistrationActionListener() {
        @Override
        public void onRegistrationSubmit(String email, String password, String confirmPassword) {
            if(email.length() == 0){
                registrationDisplayer.showErrorFromResourcesString(R.string.registration_snackbar_email_short);
            } else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                registrationDisplayer.showErrorFromResourcesString(R.string.registration_snackbar_email_error);
            }else if (password.length() < 8) {
                registrationDisplayer.showErrorFromResourcesString(R.string.registration_snackbar_password_short);
            } else if (!confirmPassword.equals(password)) {
                registrationDisplayer.showErrorFromResourcesString(R.string.registration_snackbar_password_error);
            } else {
                registrationService.registerWithEmailAndPass(email,password);
            }
        }

        @Override
        public void onLoginSelected() {
            navigator.toLogin();
        }

        @Override
        public void onAlertDialogDismissed() {
            navigator.toLogin();
        }
    };

    public RegistrationPresenter(RegistrationService registrationService,
                                 LoginService loginService,
                                 RegistrationDisplayer registrationDisplayer,
                                 RegistrationNavigator navigator,
                                 Context context){
        this.registrationService = registrationService;
        this.loginService = loginService;
        this.registrationDisplayer = registrationDisplayer;
        this.navigator = navigator;
        this.context = context;
    }

    public void startPresenting(){
        registrationDisplayer.attach(actionListener);

        // first() limits handling to the first authentication value emitted, so later
        // authentication changes are not acted on here.
        loginSubscription = loginService.getAuthentication(context).first().subscribe(new Action1<Authentication>() {
            @Override
            public void call(Authentication authentication) {
                if (authentication.isSuccess(context)){
                    User user = authentication.getUser();
                    AccountSession.getAccount(context);
                    // The phone number comes from ViewSession rather than from the authenticated
                    // User; the other fields come from the User.
                    AccountUtil.saveAccount(user.getUid(),
                            ViewSession.getPhoneNumber(),
                            user.getEmail(),
                            user.getName(),
                            user.getImage(),
                            user.getCountry_code(),
                            user.getCountry_name(),
                            context);
                    String uid = user.getUid();
                    ViewSession.setSelfUser(user);
                    ViewSession.setSelf(uid);
                    syncContactList();
                }else {
                    // Not signed in yet: register with an address derived from the phone number
                    String email = ViewSession.getPhoneNumber()+ "@messenger.example";
                    String pass = ViewSession.getPassword();
                    // The derived credentials pass through the same validation as a typed form, so
                    // a stored password shorter than 8 characters produces an error instead of a
                    // registration. The password is also used as its own confirmation, so the
                    // match check cannot fail.
                    actionListener.onRegistrationSubmit(email,pass,pass);
                }          }
        });
        // Only a true emission navigates to login; false values are ignored.
        subscription = registrationService.getRegistration().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if(aBoolean) toLogin();
            }
        });
    }

    /**
     * Requires context to be a RegistrationActivity, because it is cast in order to finish it
     * after MainActivity is started.
     */
    public void toMainActivity(){
        context.startActivity(new Intent(context, MainActivity.class));
        ((RegistrationActivity)context).finish();
    }

    /**
     * Opens the contact sync screen with invokeMain set to true in its extras; the registration
     * screen is not finished here.
     */
    public void syncContactList(){
        Intent i = new Intent(context, PhoneContactSynchronizeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("invokeMain",true);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    /**
     * Clears the shared Dependencies before starting LoginActivity; the current screen is not
     * finished here.
     */
    public void toLogin(){
        Dependencies.INSTANCE.clearDependecies();
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Must follow startPresenting, because subscription is unsubscribed without a null check while
     * the other two are guarded.
     */
    public void stopPresenting(){
        registrationDisplayer.detach(actionListener);
        subscription.unsubscribe();
        if(loginSubscription != null) loginSubscription.unsubscribe();
        if(userSubscription != null) userSubscription.unsubscribe();
    }
}
