// Stand-in for Firebase Storage's OnProgressListener (see StorageTask for when it is called).
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
