// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database SDK): not the real library.
// Orders a node's children by key (the default) or by a child's value, with the Realtime Database ordering
// (null, false, true, numbers, strings, objects; ties by key), applies startAfter/endAt/equalTo and the limits,
// and hands out snapshots whose children iterate in that order.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final String[] path;
    private String[] orderChild;   // null: ordered by key
    private boolean ordered, hasStart, startExclusive, hasEnd;
    private Object start, end;
    private int limitFirst, limitLast;

    Query(String[] path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderChild = orderChild;
        q.ordered = ordered;
        q.hasStart = hasStart;
        q.startExclusive = startExclusive;
        q.start = start;
        q.hasEnd = hasEnd;
        q.end = end;
        q.limitFirst = limitFirst;
        q.limitLast = limitLast;
        return q;
    }

    /**
     * Firebase throws on a second orderBy call on the same query, but here the last call simply
     * wins.
     */
    @NonNull
    public Query orderByChild(@NonNull String childPath) {
        Query q = copy();
        q.ordered = true;
        q.orderChild = FirebaseDatabase.parse(childPath);
        return q;
    }

    @NonNull
    public Query orderByKey() {
        Query q = copy();
        q.ordered = true;
        q.orderChild = null;
        return q;
    }

    @NonNull
    public Query startAfter(String value) {
        return from(value, true);
    }

    @NonNull
    public Query startAfter(double value) {
        return from(FirebaseDatabase.normalize(value), true);
    }

    @NonNull
    public Query endAt(double value) {
        return to(FirebaseDatabase.normalize(value));
    }

    @NonNull
    public Query equalTo(String value) {
        return from(value, false).to(value);
    }

    private Query from(Object value, boolean exclusive) {
        Query q = copy();
        q.hasStart = true;
        q.start = value;
        q.startExclusive = exclusive;
        return q;
    }

    private Query to(Object value) {
        Query q = copy();
        q.hasEnd = true;
        q.end = value;
        return q;
    }

    @NonNull
    public Query limitToFirst(int limit) {
        Query q = copy();
        q.limitFirst = limit;
        return q;
    }

    @NonNull
    public Query limitToLast(int limit) {
        Query q = copy();
        q.limitLast = limit;
        return q;
    }

    public void keepSynced(boolean keepSynced) {
        // everything is held in memory already
    }

    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, false);
        return listener;
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        FirebaseDatabase.unlisten(this, listener);
    }

    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, true);
    }

    /** The snapshot this query gives over the tree with the given root. */
    DataSnapshot view(Object root) {
        Object node = FirebaseDatabase.get(root, path);
        String key = path.length == 0 ? null : path[path.length - 1];
        if (!ordered && !hasStart && !hasEnd && limitFirst == 0 && limitLast == 0) {
            return new DataSnapshot(key, node);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                @SuppressWarnings("unchecked") Map.Entry<String, Object> entry = (Map.Entry<String, Object>) e;
                children.add(entry);
            }
        }
        Comparator<Map.Entry<String, Object>> byKey = (a, b) -> FirebaseDatabase.compareKeys(a.getKey(), b.getKey());
        if (orderChild != null) {
            children.sort(((Comparator<Map.Entry<String, Object>>) (a, b) -> FirebaseDatabase.compareValues(
                    FirebaseDatabase.get(a.getValue(), orderChild), FirebaseDatabase.get(b.getValue(), orderChild))).thenComparing(byKey));
        } else {
            // With no orderBy call, Firebase orders by priority. This stub has no priorities and
            // falls back to key order.
            children.sort(byKey);
        }
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> e : children) {
            if (hasStart) {
                int c = compareToBound(e, start);
                if (c < 0 || (c == 0 && startExclusive)) continue;
            }
            if (hasEnd && compareToBound(e, end) > 0) continue;
            kept.add(e);
        }
        // Firebase throws IllegalArgumentException when a limit is not positive or when a second
        // limit is set. Here zero or less means no limit, and both limits can stack: first is
        // applied, then last.
        if (limitFirst > 0 && kept.size() > limitFirst) kept = kept.subList(0, limitFirst);
        if (limitLast > 0 && kept.size() > limitLast) kept = kept.subList(kept.size() - limitLast, kept.size());
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : kept) result.put(e.getKey(), e.getValue());
        return new DataSnapshot(key, result.isEmpty() ? null : result);
    }

    private int compareToBound(Map.Entry<String, Object> child, Object bound) {
        return orderChild != null
                ? FirebaseDatabase.compareValues(FirebaseDatabase.get(child.getValue(), orderChild), bound)
                : FirebaseDatabase.compareKeys(child.getKey(), String.valueOf(bound));
    }
}
