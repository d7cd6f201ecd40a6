// Stand-in for com.google.firebase.firestore.DocumentReference, part of the in-memory Firestore stand-in in stubs/.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Task<Void> set(Map<String, Object> data) {
        return firestore.write(collection, id, data, false);
    }

    public Task<Void> update(Map<String, Object> data) {
        return firestore.write(collection, id, data, true);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        // An unpaired trailing item is silently dropped here, while Firestore throws
        // IllegalArgumentException when fields and values do not pair up.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(data);
    }

    public Task<Void> delete() {
        return firestore.write(collection, id, null, false);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(firestore.read(collection, id));
    }
}
