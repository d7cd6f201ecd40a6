// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database SDK): not the real library.
package com.google.firebase.database;

import androidx.annotation.NonNull;

/**
 * Message only; Firebase's class also has a code and details.
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @NonNull
    public String getMessage() {
        return message;
    }
}
