/*
 * Declares reactive reads of the whole user list or of one user by id, returned as RxJava
 * Observables. It also declares void setters for a user's name, status, image and last-seen field,
 * and a last-seen initialiser that emits a Boolean.
 */
package com.brivano.android.mvc.user.database;

import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.mvc.user.data_model.Users;

import rx.Observable;

public interface UserDatabase {

  Observable<Boolean> initUserLastSeen();

  Observable<Users> observeUsers();

  Observable<Users> singleObserveUsers();

  Observable<User> observeUser(String userId);

  Observable<User> readUserFrom(String userId);

  void setUserName(String userId, String userName);

  void setUserStatus(String userId, String userStatus);

  void setUserLastSeen(String userId);

  void setUserImage(String userId, String userImage);
}
