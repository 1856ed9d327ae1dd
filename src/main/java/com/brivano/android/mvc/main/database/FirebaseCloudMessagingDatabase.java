/*
 * Stores this install's messaging token under a user's fcm node and turns delivery to it on or
 * off. setToken must run first, because it records the node that enableToken and disableToken
 * later write to. Before that they do nothing. readToken makes a single read of the stored token.
 * The token given to the constructor is the only one this instance writes or acts on.
 */
package com.brivano.android.mvc.main.database;

import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.rx.FirebaseObservableListeners;
import com.brivano.android.mvc.user.data_model.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * {@link CloudMessagingDatabase} over PROD/users/&lt;uid&gt;/fcm, which holds the user's device token
 * and whether messages are sent to it.
 */
public class FirebaseCloudMessagingDatabase implements CloudMessagingDatabase {

    private final DatabaseReference usersDB;
    private final FirebaseObservableListeners firebaseObservableListeners;
    /**
     * This install's token; setToken always writes it, and enable/disable only act when handed
     * this same value.
     */
    private final String localToken;
    /**
     * The fcm node of the user whose token was last set; enabling and disabling act on it.
     */
    private DatabaseReference tokenOwner;

    public FirebaseCloudMessagingDatabase(FirebaseDatabase firebaseDatabase,
                                          FirebaseObservableListeners firebaseObservableListeners, String localToken) {
        this.usersDB = firebaseDatabase.getReference(Constants.FIREBASE_ROOT + Constants.FIREBASE_USERS);
        this.firebaseObservableListeners = firebaseObservableListeners;
        this.localToken = localToken;
    }

    @Override
    public void setToken(User user) {
        // Records the owner before writing, so later enable/disable calls target this user's node.
        tokenOwner = usersDB.child(user.getUid()).child(Constants.FIREBASE_FCM);
        Map<String, Object> fcm = new HashMap<>();
        fcm.put(Constants.FIREBASE_FCM_TOKEN, localToken);
        fcm.put(Constants.FIREBASE_FCM_ENABLED, true);
        // setValue replaces the whole fcm node with exactly these two fields.
        tokenOwner.setValue(fcm);
    }

    /**
     * Emits the token stored for the user, or null when none is stored, then completes.
     */
    @Override
    public Observable<String> readToken(User appUser) {
        DatabaseReference token = usersDB.child(appUser.getUid()).child(Constants.FIREBASE_FCM).child(Constants.FIREBASE_FCM_TOKEN);
        return firebaseObservableListeners.listenToSingleValueEvents(token, new Func1<DataSnapshot, String>() {
            @Override
            public String call(DataSnapshot dataSnapshot) {
                // An absent token gives a null value, which the cast passes through.
                return (String) dataSnapshot.getValue();
            }
        });
    }

    @Override
    public void enableToken(String localToken) {
        setEnabled(localToken, true);
    }

    @Override
    public void disableToken(String localToken) {
        setEnabled(localToken, false);
    }

    private void setEnabled(String token, boolean enabled) {
        // Does nothing until setToken has run on this instance, or when the token differs from
        // this install's. Example: disableToken("other") leaves the flag unchanged.
        if (tokenOwner != null && token.equals(this.localToken)) {
            tokenOwner.child(Constants.FIREBASE_FCM_ENABLED).setValue(enabled);
        }
    }
}
