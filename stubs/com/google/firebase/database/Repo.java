// Stand-in for the Firebase Realtime Database server and client cache: the process's whole database
// as one tree in memory (maps of String keys; leaves String, Long, Double, Boolean), shared by every
// reference, so a value written by one user reaches the listeners of another in the same process.
//
// Dispatch: every listener call (value, child, single value, CompletionListener) is posted to the main
// looper in the order the changes happened (run at once only where no main looper exists). A value
// listener gets the initial data, then the new data after each change at, above or below its path that
// alters what its query sees; a child listener gets onChildAdded for each existing child, then
// removed/added/changed for each change.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

final class Repo {
    private static final Object LOCK = new Object();
    private static final List<Registration> registrations = new ArrayList<>();
    private static Object root; // never changed in place: each write copies the maps along its path
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static final int[] pushSuffix = new int[12];
    private static long lastPushTime = -1;

    private static final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        Object seen;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener value, ChildEventListener child) {
            this.query = query;
            this.value = value;
            this.child = child;
        }
    }

    private Repo() {
    }

    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                sb.append(sb.length() == 0 ? "" : "/").append(part);
            }
        }
        return sb.toString();
    }

    static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            r.run();
        } else {
            new Handler(main).post(r);
        }
    }

    static Object get(String path) {
        synchronized (LOCK) {
            return get(root, path);
        }
    }

    @SuppressWarnings("unchecked")
    static Object get(Object node, String path) {
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>(Values.KEYS);
        if (node instanceof Map) {
            copy.putAll((Map<String, Object>) node);
        }
        Object child = put(copy.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            copy.remove(keys[i]);
        } else {
            copy.put(keys[i], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Writes each (path, node) pair in order as one change, then posts the events it causes. */
    static void write(Map<String, Object> values) {
        synchronized (LOCK) {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                String path = e.getKey();
                root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, e.getValue());
            }
            for (Registration r : registrations) {
                Object now = r.query.view(get(root, r.query.path));
                if (!(now == null ? r.seen == null : now.equals(r.seen))) {
                    dispatch(r, r.seen, now);
                    r.seen = now;
                }
            }
        }
    }

    static void listen(Query query, ValueEventListener value, ChildEventListener child) {
        synchronized (LOCK) {
            Registration r = new Registration(query, value, child);
            r.seen = query.view(get(root, query.path));
            registrations.add(r);
            if (value != null || r.seen instanceof Map) {
                dispatch(r, null, r.seen);
            }
        }
    }

    static void unlisten(String path, Object listener) {
        synchronized (LOCK) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration r = registrations.get(i);
                if (r.query.path.equals(path) && (r.value == listener || r.child == listener)) {
                    r.active = false;
                    registrations.remove(i);
                }
            }
        }
    }

    static void reset() {
        synchronized (LOCK) {
            for (Registration r : registrations) {
                r.active = false;
            }
            registrations.clear();
            root = null;
        }
    }

    @SuppressWarnings("unchecked")
    private static void dispatch(final Registration r, Object before, final Object now) {
        final DatabaseReference ref = r.query.ref();
        if (r.value != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (r.active) {
                        r.value.onDataChange(new DataSnapshot(ref, now));
                    }
                }
            });
            return;
        }
        final Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : Collections.<String, Object>emptyMap();
        final Map<String, Object> cur = now instanceof Map ? (Map<String, Object>) now : Collections.<String, Object>emptyMap();
        post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, Object> e : old.entrySet()) {
                    if (r.active && !cur.containsKey(e.getKey())) {
                        r.child.onChildRemoved(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
                    }
                }
                String previous = null;
                for (Map.Entry<String, Object> e : cur.entrySet()) {
                    DataSnapshot snapshot = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                    if (r.active && !old.containsKey(e.getKey())) {
                        r.child.onChildAdded(snapshot, previous);
                    } else if (r.active && !e.getValue().equals(old.get(e.getKey()))) {
                        r.child.onChildChanged(snapshot, previous);
                    }
                    previous = e.getKey();
                }
            }
        });
    }

    /** 8 characters of milliseconds, then 12 that grow by one for keys made in the same millisecond. */
    static String nextPushKey() {
        synchronized (LOCK) {
            long now = System.currentTimeMillis();
            if (now == lastPushTime) {
                int i = pushSuffix.length - 1;
                while (i >= 0 && pushSuffix[i] == 63) {
                    pushSuffix[i--] = 0;
                }
                if (i >= 0) {
                    pushSuffix[i]++;
                }
            } else {
                for (int i = 0; i < pushSuffix.length; i++) {
                    pushSuffix[i] = random.nextInt(63); // leaves room to count up within a millisecond
                }
            }
            lastPushTime = now;
            char[] key = new char[20];
            for (int i = 7; i >= 0; i--, now /= 64) {
                key[i] = PUSH_CHARS.charAt((int) (now % 64));
            }
            for (int i = 0; i < pushSuffix.length; i++) {
                key[8 + i] = PUSH_CHARS.charAt(pushSuffix[i]);
            }
            return new String(key);
        }
    }
}
