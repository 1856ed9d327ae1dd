/*
 * Applies password changes and account removal to the user currently signed in with FirebaseAuth;
 * when no one is signed in, both calls do nothing. Both return without waiting for the Task the
 * Firebase call returns, so callers learn nothing of the outcome.
 */
package com.brivano.android.mvc.profile.service;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Changes the password of, or removes, the account signed in with Firebase Auth.
 */
public class FirebaseProfileService implements ProfileService {
    private final FirebaseAuth firebaseAuth;

    public FirebaseProfileService(FirebaseAuth firebaseAuth) {
        this.firebaseAuth = firebaseAuth;
    }

    @Override
    public void setPassword(String pass) {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) {
            user.updatePassword(pass);
        }
    }

    @Override
    public void removeUser() {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) {
            user.delete();
        }
    }
}
