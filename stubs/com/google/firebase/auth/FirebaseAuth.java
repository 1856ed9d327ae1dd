// Stand-in for Firebase Auth: accounts kept in memory for the process. createUserWithEmailAndPassword
// adds an account (and signs it in); signInWithEmailAndPassword succeeds only with the email and
// password of such an account; signInWithCredential signs in (creating on first use) the account of
// that provider token. The Tasks are real play-services Tasks, complete when returned; their
// listeners run on the main thread.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final Map<String, FirebaseUser> users = new HashMap<>(); // by email, or provider:token
    private final Map<String, String> passwords = new HashMap<>(); // by email
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Email and password must not be empty"));
        }
        if (users.containsKey(email)) {
            return Tasks.forException(new IllegalStateException("The email address is already in use by another account."));
        }
        users.put(email, new FirebaseUser(newUid(), email));
        passwords.put(email, password);
        return signIn(users.get(email));
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!users.containsKey(email)) {
            return Tasks.forException(new IllegalStateException("There is no user record corresponding to this identifier."));
        }
        if (!passwords.get(email).equals(password)) {
            return Tasks.forException(new IllegalStateException("The password is invalid."));
        }
        return signIn(users.get(email));
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The credential has no token."));
        }
        String key = credential.provider + ":" + credential.token;
        if (!users.containsKey(key)) {
            users.put(key, new FirebaseUser(newUid(), null, credential.provider));
        }
        return signIn(users.get(key));
    }

    /** Succeeds for an email that has an account (no mail leaves the process). */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!passwords.containsKey(email)) {
            return Tasks.forException(new IllegalStateException("There is no user record corresponding to this identifier."));
        }
        return Tasks.forResult(null);
    }

    /** For FirebaseUser.updatePassword: the account's email then signs in with the new password. */
    synchronized Task<Void> updatePassword(FirebaseUser user, String password) {
        if (user.getEmail() == null || password == null || password.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Password must not be empty"));
        }
        passwords.put(user.getEmail(), password);
        return Tasks.forResult(null);
    }

    /** For FirebaseUser.delete: forgets the account and signs it out. */
    synchronized Task<Void> delete(FirebaseUser user) {
        users.values().remove(user);
        passwords.remove(user.getEmail());
        if (currentUser == user) {
            currentUser = null;
        }
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Not in the real SDK: forgets every account and signs out (for tests). */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.users.clear();
            INSTANCE.passwords.clear();
            INSTANCE.currentUser = null;
        }
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }
}
