// Stand-in for Firebase Storage's StorageReference: a path in the in-memory bucket (FirebaseStorage).
// Uploads run on the main looper (see UploadTask); getBytes and delete complete at once, and their
// Task listeners run, as those of every play-services Task, on the main thread.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.io.IOException;

public class StorageReference {
    final String path; // "a/b/c", "" for the root

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                sb.append(sb.length() == 0 ? "" : "/").append(part);
            }
        }
        return new StorageReference(sb.toString());
    }

    /** The full path with a leading "/". */
    public String getPath() {
        return "/" + path;
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(this, bytes.clone(), null);
    }

    /** Reads the file (file: Uri or path) or the content (content: Uri) when the upload runs. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, null, uri);
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes;
        synchronized (FirebaseStorage.objects) {
            bytes = FirebaseStorage.objects.get(path);
        }
        if (bytes == null) {
            return Tasks.forException(notFound());
        }
        if (bytes.length > maxDownloadSizeBytes) {
            return Tasks.forException(new IOException("Object at " + getPath() + " is larger than " + maxDownloadSizeBytes + " bytes"));
        }
        return Tasks.forResult(bytes.clone());
    }

    public Task<Void> delete() {
        synchronized (FirebaseStorage.objects) {
            if (FirebaseStorage.objects.remove(path) == null) {
                return Tasks.forException(notFound());
            }
        }
        return Tasks.forResult(null);
    }

    private Exception notFound() {
        return new FileNotFoundException("Object does not exist at location " + getPath());
    }

    @Override
    public String toString() {
        return "gs://bucket/" + path;
    }
}
