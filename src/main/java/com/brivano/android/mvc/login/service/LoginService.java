package com.brivano.android.mvc.login.service;

import android.content.Context;

import com.brivano.android.mvc.login.data_model.Authentication;

import rx.Observable;

public interface LoginService {

    /**
     * The signed-in user, then the result of every later sign-in.
     */
    Observable<Authentication> getAuthentication(Context context);

    void loginWithEmailAndPass(String email, String password, Context context);
}
