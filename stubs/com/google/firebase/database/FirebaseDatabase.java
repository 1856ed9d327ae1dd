// Stand-in for Firebase Realtime Database: one in-memory database for the process (see Repo).
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Repo.normalize(path));
    }

    /** Not in the real SDK: empties the store and drops every listener (for tests). */
    public static void reset() {
        Repo.reset();
    }
}
