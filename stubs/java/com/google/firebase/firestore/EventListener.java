// Stand-in for com.google.firebase.firestore.EventListener (the snapshot listener callback), part of the in-memory
// Firestore stand-in in stubs/.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
