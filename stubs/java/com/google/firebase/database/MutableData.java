// Stand-in for com.google.firebase.database.MutableData (Firebase Realtime Database SDK): not the real library.
// Holds the value at a transaction's path while Transaction.Handler.doTransaction runs.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Offers only a typed getValue and setValue here, with no child access.
 */
public class MutableData {
    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType) {
        return DataSnapshot.convert(value, valueType);
    }

    public void setValue(@Nullable Object value) {
        this.value = FirebaseDatabase.normalize(value);
    }
}
