// Stand-in for com.google.firebase.firestore.ListenerRegistration, part of the in-memory Firestore stand-in in stubs/.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
