// Stand-in for com.google.firebase.firestore.QueryDocumentSnapshot (a document that a query returned, so it always
// exists), part of the in-memory Firestore stand-in in stubs/.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        super(id, data);
    }
}
