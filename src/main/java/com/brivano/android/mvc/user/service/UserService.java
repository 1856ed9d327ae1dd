/*
 * Declares reads of one user or all users, and a user sync, as RxJava Observables. It also
 * declares void setters applied to the given user.
 */
package com.brivano.android.mvc.user.service;

import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.mvc.user.data_model.Users;

import rx.Observable;

public interface UserService {

    Observable<User> getUser(final String userId);

    Observable<Users> getUsers();

    Observable<Users> syncUsers();

    void setName(User self, String name);

    void setStatus(User self, String status);

    void setProfileImage(User self, String image);
}
