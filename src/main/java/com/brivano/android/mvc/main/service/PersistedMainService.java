/*
 * Handles sign-out, the sign-in provider and the last seen time. It combines FirebaseAuth with the
 * user and messaging databases. logout turns off messages to this install's token before signing
 * out. initLastSeen waits for the user database to report that it is ready, and only then writes
 * the time.
 */
package com.brivano.android.mvc.main.service;

import com.brivano.android.mvc.main.database.CloudMessagingDatabase;
import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.mvc.user.database.UserDatabase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import rx.functions.Action1;

/**
 * A {@link MainService} over the sign-in service and the user and messaging databases.
 */
public class PersistedMainService implements MainService {

    private final FirebaseAuth firebaseAuth;
    private final UserDatabase userDatabase;
    private final CloudMessagingDatabase cloudMessagingDatabase;
    private final String localToken;

    public PersistedMainService(FirebaseAuth firebaseAuth, UserDatabase userDatabase,
                                CloudMessagingDatabase cloudMessagingDatabase, String localToken) {
        this.firebaseAuth = firebaseAuth;
        this.userDatabase = userDatabase;
        this.cloudMessagingDatabase = cloudMessagingDatabase;
        this.localToken = localToken;
    }

    /**
     * Stops messages to this install, then signs out.
     */
    @Override
    public void logout() {
        // With FirebaseCloudMessagingDatabase this changes the flag only if setToken ran earlier
        // on that same instance.
        cloudMessagingDatabase.disableToken(localToken);
        firebaseAuth.signOut();
    }

    @Override
    public String getLoginProvider() throws Exception {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user == null) {
            // A checked exception, so each caller has to handle the signed-out case.
            throw new Exception("No user is signed in");
        }
        // Returns the first entry of the provider list.
        return user.getProviders().get(0);
    }

    /**
     * Writes the user's last seen time once the user records can be reached.
     */
    @Override
    public void initLastSeen(final User appUser) {
        // Each emission is handled; a false emission skips the write, and a later true one still
        // writes.
        userDatabase.initUserLastSeen().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean ready) {
                if (ready) {
                    userDatabase.setUserLastSeen(appUser.getUid());
                }
            }
        });
    }
}
