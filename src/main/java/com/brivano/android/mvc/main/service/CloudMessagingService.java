/*
 * Declares how a user's messaging token is set and read asynchronously.
 */
package com.brivano.android.mvc.main.service;

import com.brivano.android.mvc.user.data_model.User;

import rx.Observable;

public interface CloudMessagingService {
    void setToken(User AppUser);

    Observable<String> readToken(User AppUser);


}
