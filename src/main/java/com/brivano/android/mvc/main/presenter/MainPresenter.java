/*
 * Runs the main screen's start and stop. startPresenting attaches the navigator, shows the first
 * fragment and subscribes to sign-in results. A failed result goes to the login screen. A
 * successful one records the user's last seen time and checks the stored messaging token. The
 * sign-in subscription and the token subscription are both kept in fields, and stopPresenting
 * releases whichever of them exist.
 */
package com.brivano.android.mvc.main.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.brivano.android.mvc.login.data_model.Authentication;
import com.brivano.android.mvc.login.service.LoginService;
import com.brivano.android.mvc.main.service.CloudMessagingService;
import com.brivano.android.mvc.main.service.MainService;
import com.brivano.android.mvc.main.view.MainDisplayer;
import com.brivano.android.mvc.navigation.MainNavigator;
import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.mvc.user.service.UserService;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Manages the main screen: shows its content, sends a signed-out user to the login, and for the
 * signed-in user marks the last seen time and keeps the messaging token on the server current.
 */
public class MainPresenter {
    private final LoginService loginService;
    private final UserService userService;
    private final MainDisplayer mainDisplayer;
    private final MainService mainService;
    private final CloudMessagingService messagingService;
    private final MainNavigator navigator;
    /**
     * This install's messaging token, compared with the server copy to decide whether to write.
     */
    private final String firebaseToken;
    private final Activity activity;
    private final Context context;
    private Subscription loginSubscription;
    /**
     * Holds only the latest token read; it is replaced for each successful sign-in.
     */
    private Subscription tokenSubscription;

    public MainPresenter(@NonNull LoginService loginService, @NonNull UserService userService,
                         @NonNull MainDisplayer mainDisplayer, @NonNull MainService mainService,
                         @NonNull CloudMessagingService messagingService, @NonNull MainNavigator navigator,
                         String firebaseToken, Activity activity, Context context) {
        this.loginService = loginService;
        this.userService = userService;
        this.mainDisplayer = mainDisplayer;
        this.mainService = mainService;
        this.messagingService = messagingService;
        this.navigator = navigator;
        this.firebaseToken = firebaseToken;
        this.activity = activity;
        this.context = context;
    }

    public void startPresenting() {
        navigator.attach();
        navigator.init();
        // Every emission is handled, not only the first, so each successful sign-in runs the last
        // seen write and the token check again.
        loginSubscription = loginService.getAuthentication(context).subscribe(new Action1<Authentication>() {
            @Override
            public void call(Authentication authentication) {
                if (!authentication.isSuccess(context)) {
                    navigator.toLogin();
                    return;
                }
                User self = authentication.getUser();
                mainService.initLastSeen(self);
                updateToken(self);
            }
        });
    }

    /**
     * Writes this install's token for the user unless the server already holds it.
     */
    private void updateToken(final User self) {
        // Drops a read still running for an earlier sign-in, so only the latest user's token check
        // can write.
        if (tokenSubscription != null) {
            tokenSubscription.unsubscribe();
        }
        tokenSubscription = messagingService.readToken(self).subscribe(new Action1<String>() {
            @Override
            public void call(String token) {
                // equals is called on the local token, so a missing server token (null) counts as
                // different. Example: server holds "abc" and this install has "xyz", so setToken
                // writes "xyz".
                if (!firebaseToken.equals(token)) {
                    messagingService.setToken(self);
                }
            }
        });
    }

    /**
     * Both fields may still be null: loginSubscription before startPresenting, and
     * tokenSubscription until a successful sign-in.
     */
    public void stopPresenting() {
        navigator.detach();
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
        }
        if (tokenSubscription != null) {
            tokenSubscription.unsubscribe();
        }
    }

    /**
     * The main screen keeps no state of its own that back could undo.
     */
    public boolean onBackPressed() {
        return false;
    }
}
