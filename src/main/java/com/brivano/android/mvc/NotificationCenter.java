package com.brivano.android.mvc;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Process-wide registry of screens that want to hear about an event id. Observers are held
 * weakly, so a registered view does not keep its activity alive.
 */
public class NotificationCenter {

    private static final NotificationCenter INSTANCE = new NotificationCenter();

    private final Map<Integer, Set<Object>> observers = new HashMap<Integer, Set<Object>>();

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    public synchronized void addObserver(Object observer, int id) {
        Set<Object> set = observers.get(id);
        if (set == null) {
            set = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());
            observers.put(id, set);
        }
        set.add(observer);
    }
}
