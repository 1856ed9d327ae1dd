/*
 * Starts sign-in from the splash screen for the phone number and password kept in ViewSession. The
 * phone number becomes an e-mail address by adding a fixed domain suffix. The activity subscribes
 * to the first Authentication from LoginService before it asks for the sign-in. That order lets a
 * result published after subscribing, such as PersistedLoginService's, reach the subscriber. On
 * success it stores the user in ViewSession, starts the background service and opens the contact
 * sync, then finishes. On failure it shows the error and stays open.
 */
package com.brivano.android.mvc.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivano.android.R;
import com.brivano.android.mvc.Dependencies;
import com.brivano.android.mvc.background_startup.service.AndroidServiceStartOnBoot;
import com.brivano.android.mvc.conversation.view.ViewSession;
import com.brivano.android.mvc.login.data_model.Authentication;
import com.brivano.android.mvc.login.service.LoginService;
import com.brivano.android.mvc.login.view.LoginDisplayer;
import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.ui.contact.PhoneContactSynchronizeActivity;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Signs the newly registered number in on the splash, then goes on to the first contact sync.
 */
public class LoginActivity extends Activity {

    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getLoginService so that Dependencies can hand out its services.
        Dependencies.INSTANCE.init(getApplicationContext());
        setContentView(R.layout.activity_splash_screen);
        final LoginDisplayer loginDisplayer = (LoginDisplayer) findViewById(R.id.splashScreenView);
        loginDisplayer.removeDisplay();
        LoginService loginService = Dependencies.INSTANCE.getLoginService();
        // first() handles a single authentication and then ends. If the device already has a saved
        // account, PersistedLoginService emits that account right away, before the sign-in below
        // runs.
        subscription = loginService.getAuthentication(this).first().subscribe(new Action1<Authentication>() {
            @Override
            public void call(Authentication authentication) {
                // On failure the activity stays on the splash with the error, and no later result
                // is handled because of first().
                if (!authentication.isSuccess(LoginActivity.this)) {
                    loginDisplayer.showAuthenticationError(authentication.getFailure().getMessage());
                    return;
                }
                User user = authentication.getUser();
                ViewSession.setSelfUser(user);
                // Both the whole user and its uid are stored for the screens opened next.
                ViewSession.setSelf(user.getUid());
                startService(new Intent(LoginActivity.this, AndroidServiceStartOnBoot.class));
                Intent intent = new Intent(LoginActivity.this, PhoneContactSynchronizeActivity.class);
                // Tells the contact sync screen to go on to the main screen when it is done.
                intent.putExtra("invokeMain", true);
                startActivity(intent);
                // Finishing keeps back from returning to the splash once the user is signed in.
                finish();
            }
        });
        loginService.loginWithEmailAndPass(ViewSession.getPhoneNumber() + "@messenger.example", ViewSession.getPassword(), this);
    }

    @Override
    protected void onDestroy() {
        // subscription is always set in onCreate, so this releases the Rx subscription along with
        // the activity.
        subscription.unsubscribe();
        super.onDestroy();
    }
}
