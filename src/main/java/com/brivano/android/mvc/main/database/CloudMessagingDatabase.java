/*
 * Declares how a user's messaging token is stored, read back as an observable, and switched on or
 * off.
 */
package com.brivano.android.mvc.main.database;

import com.brivano.android.mvc.user.data_model.User;

import rx.Observable;

public interface CloudMessagingDatabase {
    void setToken(User user);

    Observable<String> readToken(User AppUser);

    void enableToken(String localToken);
    /*Disable token*/
    void disableToken(String localToken);
}
