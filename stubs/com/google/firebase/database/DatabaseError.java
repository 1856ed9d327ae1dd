// Stand-in for Firebase Realtime Database's DatabaseError. The in-memory store has no permissions and
// no network, so it never reports one; listeners still receive this type in onCancelled.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
