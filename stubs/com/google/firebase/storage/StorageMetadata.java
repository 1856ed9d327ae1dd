// Stand-in for Firebase Storage's StorageMetadata: what the in-memory store knows of a stored object.
package com.google.firebase.storage;

public class StorageMetadata {
    private final String path;

    StorageMetadata(String path) {
        this.path = path;
    }

    /** The last part of the object's path. */
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
