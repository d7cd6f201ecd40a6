// Stand-in for com.google.firebase.database.ValueEventListener (Firebase Realtime Database SDK): not the real library.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot snapshot);

    /**
     * This stub never calls it.
     */
    void onCancelled(@NonNull DatabaseError error);
}
