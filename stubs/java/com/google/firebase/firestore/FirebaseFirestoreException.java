// Stand-in for com.google.firebase.firestore.FirebaseFirestoreException, part of the in-memory Firestore stand-in in
// stubs/.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    /**
     * Takes a message only, while Firestore's exception is also built with a Code.
     */
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
