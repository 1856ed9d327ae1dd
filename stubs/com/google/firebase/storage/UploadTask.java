// Stand-in for Firebase Storage's UploadTask: stores the bytes in the in-memory bucket in a runnable
// posted to the main looper (so the listeners chained right after putBytes/putFile are all attached),
// then calls the progress listeners once with the whole size, then completes (success listeners, also
// on the main thread). An unreadable file fails the task with its IOException.
package com.google.firebase.storage;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Each upload is one step that stores the bytes, reports progress and completes. Failures reach
 * the task as the raw exception, whereas the SDK wraps them in StorageException.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    public static class TaskSnapshot {
        private final StorageReference ref;
        private final long size;

        TaskSnapshot(StorageReference ref, long size) {
            this.ref = ref;
            this.size = size;
        }

        public long getBytesTransferred() {
            return size;
        }

        public long getTotalByteCount() {
            return size;
        }

        public StorageMetadata getMetadata() {
            return new StorageMetadata(ref.path);
        }
    }

    UploadTask(final StorageReference ref, final byte[] bytes, final Uri uri) {
        Runnable upload = new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = bytes != null ? bytes : read(uri);
                    synchronized (FirebaseStorage.objects) {
                        FirebaseStorage.objects.put(ref.path, data);
                    }
                    TaskSnapshot snapshot = new TaskSnapshot(ref, data.length);
                    progress(snapshot);
                    source.setResult(snapshot);
                } catch (IOException | RuntimeException e) {
                    source.setException(e);
                }
            }
        };
        if (Looper.getMainLooper() == null) {
            upload.run();
        } else {
            new Handler(Looper.getMainLooper()).post(upload);
        }
    }

    /**
     * Reads the whole file at once on the thread that runs the upload, which is the main thread
     * when one exists, unlike the SDK, which uploads off the main thread.
     */
    private static byte[] read(Uri uri) throws IOException {
        InputStream in;
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            in = new FileInputStream(uri.getPath());
        } else {
            try {
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                in = app.getContentResolver().openInputStream(uri);
            } catch (ReflectiveOperationException e) {
                throw new IOException("No application to read " + uri, e);
            }
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
