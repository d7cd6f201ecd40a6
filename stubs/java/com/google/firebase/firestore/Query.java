// Stand-in for com.google.firebase.firestore.Query, part of the in-memory Firestore stand-in in stubs/.
// A query is an immutable description (filters, order, cursor, limit) that runs against the collection's documents:
// only documents that have every filtered and ordered field match, range filters match values of the same type only,
// and ties are broken by document id, as in Firestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    private static final class Filter {
        final String field;
        final boolean atLeast; // whereGreaterThanOrEqualTo, else whereEqualTo
        final Object value;

        Filter(String field, boolean atLeast, Object value) {
            this.field = field;
            this.atLeast = atLeast;
            this.value = value;
        }
    }

    private static final class Order {
        final String field;
        final boolean descending;

        Order(String field, boolean descending) {
            this.field = field;
            this.descending = descending;
        }
    }

    final FirebaseFirestore firestore;
    final String collection;
    private final List<Filter> filters;
    private final List<Order> orders;
    private final long limit; // -1: none
    private final DocumentSnapshot after;

    Query(FirebaseFirestore firestore, String collection) {
        this(firestore, collection, Collections.emptyList(), Collections.emptyList(), -1, null);
    }

    private Query(FirebaseFirestore firestore, String collection, List<Filter> filters, List<Order> orders,
                  long limit, DocumentSnapshot after) {
        this.firestore = firestore;
        this.collection = collection;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
        this.after = after;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        List<Order> more = new ArrayList<>(orders);
        more.add(new Order(field, direction == Direction.DESCENDING));
        return new Query(firestore, collection, filters, more, limit, after);
    }

    public Query whereEqualTo(String field, Object value) {
        return where(new Filter(field, false, FirebaseFirestore.normalize(value)));
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(new Filter(field, true, FirebaseFirestore.normalize(value)));
    }

    private Query where(Filter filter) {
        List<Filter> more = new ArrayList<>(filters);
        more.add(filter);
        return new Query(firestore, collection, more, orders, limit, after);
    }

    /**
     * Any value is kept here, with a negative one meaning no limit and zero giving no documents,
     * while Firestore's limit throws IllegalArgumentException unless the value is positive.
     */
    public Query limit(long limit) {
        return new Query(firestore, collection, filters, orders, limit, after);
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        if (!snapshot.exists()) throw new IllegalArgumentException("Can't use a DocumentSnapshot that doesn't exist");
        return new Query(firestore, collection, filters, orders, limit, snapshot);
    }

    /**
     * The task is complete at once, read from memory, while Firestore's get fetches from the
     * server or the cache.
     */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> docs = firestore.run(this);
        return Tasks.forResult(new QuerySnapshot(docs, FirebaseFirestore.changes(Collections.emptyList(), docs)));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.listen(this, listener);
    }

    /** The matching documents of {@code docs} (id to data), in query order. */
    List<QueryDocumentSnapshot> run(Map<String, Map<String, Object>> docs) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> doc : docs.entrySet()) {
            if (matches(doc.getValue())) result.add(new QueryDocumentSnapshot(doc.getKey(), doc.getValue()));
        }
        // Without orderBy the sort falls back to document id alone, while Firestore orders a query
        // that has a range filter by that field first.
        result.sort(this::compare);
        if (after != null) result.removeIf(doc -> compare(doc, after) <= 0);
        if (limit >= 0 && result.size() > limit) result = new ArrayList<>(result.subList(0, (int) limit));
        return result;
    }

    private boolean matches(Map<String, Object> data) {
        for (Order order : orders) {
            if (!data.containsKey(order.field)) return false;
        }
        for (Filter filter : filters) {
            Object value = data.get(filter.field);
            if (!data.containsKey(filter.field) || rank(value) != rank(filter.value)) return false;
            int c = compareValues(value, filter.value);
            if (filter.atLeast ? c < 0 : c != 0) return false;
        }
        return true;
    }

    private int compare(DocumentSnapshot a, DocumentSnapshot b) {
        for (Order order : orders) {
            int c = compareValues(a.data.get(order.field), b.data.get(order.field));
            if (c != 0) return order.descending ? -c : c;
        }
        int c = a.getId().compareTo(b.getId());
        return !orders.isEmpty() && orders.get(orders.size() - 1).descending ? -c : c;
    }

    /** Firestore's type order: null, booleans, numbers, timestamps, strings, arrays, maps. */
    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        if (v instanceof List) return 5;
        return 6;
    }

    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        switch (rank(a)) {
            case 0:
                return 0;
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                return a instanceof Long && b instanceof Long ? Long.compare((Long) a, (Long) b)
                        : Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Timestamp) a).compareTo((Timestamp) b);
            case 4:
                return ((String) a).compareTo((String) b);
            case 5:
                List<?> x = (List<?>) a, y = (List<?>) b;
                for (int i = 0; i < Math.min(x.size(), y.size()); i++) {
                    c = compareValues(x.get(i), y.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(x.size(), y.size());
            default:
                return a.equals(b) ? 0 : a.toString().compareTo(b.toString());
        }
    }
}
