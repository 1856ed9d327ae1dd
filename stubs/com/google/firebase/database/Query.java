// Stand-in for Firebase Realtime Database's Query: a path of the in-memory store (Repo) plus an order
// (by key, or by a child's value), an optional endAt bound and an optional first/last limit.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final String path;
    private String orderByChild;
    private Double endAt;
    private int limit; // > 0: first n, < 0: last n, 0: none

    Query(String path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderByChild = orderByChild;
        q.endAt = endAt;
        q.limit = limit;
        return q;
    }

    public Query orderByChild(String childPath) {
        Query q = copy();
        q.orderByChild = Repo.normalize(childPath);
        return q;
    }

    /** Keeps children whose order value is at most this (children lacking the value sort first). */
    public Query endAt(double value) {
        Query q = copy();
        q.endAt = value;
        return q;
    }

    public Query limitToFirst(int limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        q.limit = -limit;
        return q;
    }

    DatabaseReference ref() {
        return new DatabaseReference(path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Repo.listen(this, listener, null);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Repo.listen(this, null, listener);
        return listener;
    }

    /**
     * Posts one onDataChange with the data as it is when the answer runs, so a write made right
     * after asking (as the SDK raises local writes) is seen; later changes are not reported.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Repo.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(ref(), view(Repo.get(path))));
            }
        });
    }

    public void removeEventListener(ValueEventListener listener) {
        Repo.unlisten(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Repo.unlisten(path, listener);
    }

    /** What this query sees of a node: the node itself, or its children filtered and in query order. */
    @SuppressWarnings("unchecked")
    Object view(Object node) {
        if (!(node instanceof Map) || (orderByChild == null && endAt == null && limit == 0)) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (orderByChild != null) {
            Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    int c = Values.compare(orderValue(a), orderValue(b));
                    return c != 0 ? c : Values.KEYS.compare(a.getKey(), b.getKey());
                }
            });
        }
        Map<String, Object> result = new LinkedHashMap<>();
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> e : children) {
            if (endAt == null || Values.compare(orderValue(e), endAt) <= 0) {
                kept.add(e);
            }
        }
        int from = limit < 0 ? Math.max(0, kept.size() + limit) : 0;
        int to = limit > 0 ? Math.min(kept.size(), limit) : kept.size();
        for (Map.Entry<String, Object> e : kept.subList(from, Math.max(from, to))) {
            result.put(e.getKey(), e.getValue());
        }
        return result.isEmpty() ? null : result;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        return orderByChild == null ? child.getKey() : Repo.get(child.getValue(), orderByChild);
    }
}
