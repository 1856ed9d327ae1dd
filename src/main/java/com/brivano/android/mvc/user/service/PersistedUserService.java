/*
 * Serves the UserService calls from a UserDatabase. Each read returns the database's observable
 * for that query. Each setter writes one field of the record keyed by the given user's uid. The
 * database passed to the constructor is the only state this class holds.
 */
package com.brivano.android.mvc.user.service;

import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.mvc.user.data_model.Users;
import com.brivano.android.mvc.user.database.UserDatabase;

import rx.Observable;

/**
 * A {@link UserService} which connects to a persistence database.
 */
public class PersistedUserService implements UserService {

    /**
     * Every call below goes through this database, which is fixed at construction.
     */
    private final UserDatabase userDatabase;

    public PersistedUserService(UserDatabase userDatabase) {
        this.userDatabase = userDatabase;
    }

    /**
     * Emits the user now and after each change of the record.
     */
    @Override
    public Observable<User> getUser(String userId) {
        return userDatabase.observeUser(userId);
    }

    @Override
    public Observable<Users> getUsers() {
        return userDatabase.observeUsers();
    }

    @Override
    public Observable<Users> syncUsers() {
        // This goes to singleObserveUsers, not to the observeUsers stream that getUsers returns.
        return userDatabase.singleObserveUsers();
    }

    @Override
    public void setName(User self, String name) {
        userDatabase.setUserName(self.getUid(), name);
    }

    @Override
    public void setStatus(User self, String status) {
        userDatabase.setUserStatus(self.getUid(), status);
    }

    @Override
    public void setProfileImage(User self, String image) {
        userDatabase.setUserImage(self.getUid(), image);
    }
}
