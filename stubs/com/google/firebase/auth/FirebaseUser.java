// Stand-in for Firebase Auth's FirebaseUser: an account of the in-memory FirebaseAuth stand-in. No
// profile is kept, so display name and photo are null, as for a fresh email account.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final String provider;

    FirebaseUser(String uid, String email) {
        this(uid, email, "password");
    }

    FirebaseUser(String uid, String email, String provider) {
        this.uid = uid;
        this.email = email;
        this.provider = provider;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public Task<Void> updatePassword(String password) {
        return FirebaseAuth.getInstance().updatePassword(this, password);
    }

    public Task<Void> delete() {
        return FirebaseAuth.getInstance().delete(this);
    }

    /** The id of the provider the account signs in with: "password", or the credential's. */
    public List<String> getProviders() {
        return Collections.singletonList(provider);
    }
}
