// Stand-in for com.google.firebase.firestore.CollectionReference, part of the in-memory Firestore stand-in in stubs/.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Map;

public class CollectionReference extends Query {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(firestore, collection, id);
    }

    /** Writes {@code data} under a new 20-character random id. */
    public Task<DocumentReference> add(Map<String, Object> data) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        DocumentReference reference = document(id.toString());
        // The returned task is already complete and does not wait on this write, while Firestore's
        // completes once the write is acknowledged.
        reference.set(data);
        return Tasks.forResult(reference);
    }
}
