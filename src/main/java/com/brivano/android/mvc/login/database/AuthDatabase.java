/*
 * Login data source that delivers each sign-in outcome as an Authentication value through an rx
 * Observable, plus a password reset call that returns nothing.
 */
package com.brivano.android.mvc.login.database;

import android.content.Context;

import com.brivano.android.mvc.login.data_model.Authentication;

import rx.Observable;

public interface AuthDatabase {

    Observable<Authentication> readAuthentication(Context appContext);
    Observable<Authentication> loginWithGoogle(String idToken, Context appContext);
    Observable<Authentication> loginWithEmailAndPass(String email, String password, Context context);
    void sendPasswordResetEmail(String email);
}
