// Stand-in for com.google.firebase.firestore.FieldValue (write sentinels), part of the in-memory Firestore stand-in in
// stubs/. FirebaseFirestore applies them when a document is written.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.List;

/**
 * Only these three sentinels exist here, while Firestore's FieldValue also offers delete and
 * increment.
 */
public class FieldValue {
    enum Kind { SERVER_TIMESTAMP, ARRAY_UNION, ARRAY_REMOVE }

    final Kind kind;
    final List<Object> elements;

    private FieldValue(Kind kind, Object[] elements) {
        this.kind = kind;
        this.elements = Arrays.asList(elements);
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue(Kind.SERVER_TIMESTAMP, new Object[0]);
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(Kind.ARRAY_UNION, elements);
    }

    public static FieldValue arrayRemove(Object... elements) {
        return new FieldValue(Kind.ARRAY_REMOVE, elements);
    }
}
