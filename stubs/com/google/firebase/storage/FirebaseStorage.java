// Stand-in for Firebase Storage: one in-memory bucket for the process, bytes kept by path.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    static final Map<String, byte[]> objects = new HashMap<>(); // guarded by itself

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference(String location) {
        return new StorageReference("").child(location);
    }

    /** Not in the real SDK: deletes every stored object (for tests). */
    public static void reset() {
        synchronized (objects) {
            objects.clear();
        }
    }
}
