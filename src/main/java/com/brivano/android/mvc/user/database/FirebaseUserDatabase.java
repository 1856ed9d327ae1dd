/*
 * Reads and writes user records under Constants.FIREBASE_ROOT + Constants.FIREBASE_USERS, using
 * FirebaseObservableListeners for every read: observeUsers and observeUser follow changes, while
 * the other reads take one value and complete. Each write sets a single child key of one user's
 * node, so the record's other fields stay as they were, and none of them reports the outcome.
 * Snapshots become User objects through Firebase's own class mapping.
 */
package com.brivano.android.mvc.user.database;

import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.rx.FirebaseObservableListeners;
import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.mvc.user.data_model.Users;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * {@link UserDatabase} over the user records at PROD/users/&lt;uid&gt;.
 */
public class FirebaseUserDatabase implements UserDatabase {

    private final DatabaseReference usersDB;
    private final FirebaseObservableListeners firebaseObservableListeners;

    public FirebaseUserDatabase(FirebaseDatabase firebaseDatabase, FirebaseObservableListeners firebaseObservableListeners) {
        this.usersDB = firebaseDatabase.getReference(Constants.FIREBASE_ROOT + Constants.FIREBASE_USERS);
        this.firebaseObservableListeners = firebaseObservableListeners;
    }

    /**
     * Emits true once the user records can be read, so last-seen times can be written.
     */
    @Override
    public Observable<Boolean> initUserLastSeen() {
        // limitToFirst(1) keeps the probe to at most one child; the data is discarded, and any
        // completed read maps to true, even when the node is empty.
        return firebaseObservableListeners.listenToSingleValueEvents(usersDB.limitToFirst(1), new Func1<DataSnapshot, Boolean>() {
            @Override
            public Boolean call(DataSnapshot dataSnapshot) {
                return true;
            }
        });
    }

    @Override
    public Observable<Users> observeUsers() {
        // Any change anywhere under the users node rebuilds the whole Users list.
        return firebaseObservableListeners.listenToValueEvents(usersDB, toUsers());
    }

    @Override
    public Observable<Users> singleObserveUsers() {
        return firebaseObservableListeners.listenToSingleValueEvents(usersDB, toUsers());
    }

    @Override
    public Observable<User> observeUser(String userId) {
        // A uid with no record yields a null User, since getValue returns null for a missing node.
        return firebaseObservableListeners.listenToValueEvents(usersDB.child(userId), as(User.class));
    }

    @Override
    public Observable<User> readUserFrom(String userId) {
        return firebaseObservableListeners.listenToSingleValueEvents(usersDB.child(userId), as(User.class));
    }

    @Override
    public void setUserName(String userId, String userName) {
        // Setting one child key overwrites only that field, unlike the whole-node setValue used at
        // registration.
        usersDB.child(userId).child(Constants.FIREBASE_USERS_NAME).setValue(userName);
    }

    @Override
    public void setUserStatus(String userId, String userStatus) {
        usersDB.child(userId).child(Constants.FIREBASE_USERS_STATUS).setValue(userStatus);
    }

    /**
     * The server writes its own current time.
     */
    @Override
    public void setUserLastSeen(String userId) {
        usersDB.child(userId).child(Constants.FIREBASE_USERS_LASTSEEN).setValue(ServerValue.TIMESTAMP);
    }

    @Override
    public void setUserImage(String userId, String userImage) {
        usersDB.child(userId).child(Constants.FIREBASE_USERS_IMAGE).setValue(userImage);
    }

    private static Func1<DataSnapshot, Users> toUsers() {
        return new Func1<DataSnapshot, Users>() {
            @Override
            public Users call(DataSnapshot dataSnapshot) {
                // Children are added in the snapshot's iteration order, which for this unordered
                // reference is key order, so the users come sorted by uid.
                List<User> users = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    users.add(child.getValue(User.class));
                }
                return new Users(users);
            }
        };
    }

    /**
     * One generic mapper, so observeUser and readUserFrom share the same getValue(Class)
     * conversion.
     */
    private static <T> Func1<DataSnapshot, T> as(final Class<T> tClass) {
        return new Func1<DataSnapshot, T>() {
            @Override
            public T call(DataSnapshot dataSnapshot) {
                return dataSnapshot.getValue(tClass);
            }
        };
    }
}
