// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory store (Repo).
// Writes take effect at once; their events and completion callbacks are posted to the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(String path) {
        super(path);
    }

    public DatabaseReference child(String path) {
        String sub = Repo.normalize(path);
        return new DatabaseReference(this.path.isEmpty() ? sub : sub.isEmpty() ? this.path : this.path + "/" + sub);
    }

    /** A child whose key (8 time characters + 12 random ones) sorts after every earlier push key. */
    public DatabaseReference push() {
        return child(Repo.nextPushKey());
    }

    public Task<Void> setValue(Object value) {
        write(value, null);
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        write(value, listener);
    }

    public Task<Void> removeValue() {
        write(null, null);
        return Tasks.forResult(null);
    }

    /** Sets each key (a child name or a relative path) to its value, in one change. */
    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            values.put(child(e.getKey()).path, Values.toNode(e.getValue()));
        }
        Repo.write(values);
        complete(listener);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    private void write(Object value, CompletionListener listener) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put(path, Values.toNode(value));
        Repo.write(values);
        complete(listener);
    }

    private void complete(final CompletionListener listener) {
        if (listener != null) {
            Repo.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && ((DatabaseReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "/" + path;
    }
}
