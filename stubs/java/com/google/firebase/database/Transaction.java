// Stand-in for com.google.firebase.database.Transaction (Firebase Realtime Database SDK): not the real library.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Transaction {
    public interface Handler {
        @NonNull
        Result doTransaction(@NonNull MutableData currentData);

        void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData);
    }

    public static class Result {
        final MutableData data;

        Result(MutableData data) {
            this.data = data;
        }
    }

    /**
     * Firebase also offers abort. Only success exists here.
     */
    @NonNull
    public static Result success(@NonNull MutableData resultData) {
        return new Result(resultData);
    }
}
