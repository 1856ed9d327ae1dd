package com.brivano.android.mvc.login.service;

import android.content.Context;

import com.brivano.android.account.AccountDao;
import com.brivano.android.mvc.login.data_model.Authentication;
import com.brivano.android.mvc.login.database.AuthDatabase;
import com.brivano.android.mvc.user.data_model.User;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

/**
 * A {@link LoginService} over an {@link AuthDatabase}; sign-in results are kept for late subscribers.
 */
public class PersistedLoginService implements LoginService {

    private final AuthDatabase authDatabase;
    private final BehaviorSubject<Authentication> authentications = BehaviorSubject.create();

    public PersistedLoginService(AuthDatabase authDatabase) {
        this.authDatabase = authDatabase;
    }

    @Override
    public Observable<Authentication> getAuthentication(Context context) {
        // The account saved on this device is the signed-in user; without one come the sign-ins.
        User accountUser = new AccountDao(context).getAccountUser();
        return accountUser == null ? authentications : Observable.just(new Authentication(accountUser));
    }

    @Override
    public void loginWithEmailAndPass(String email, String password, Context context) {
        authDatabase.loginWithEmailAndPass(email, password, context).subscribe(new Action1<Authentication>() {
            @Override
            public void call(Authentication authentication) {
                authentications.onNext(authentication);
            }
        });
    }
}
