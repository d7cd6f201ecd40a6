// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database SDK): not the real library.
// A path in the in-memory tree of FirebaseDatabase; writes apply at once and fire the value listeners.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class DatabaseReference extends Query {

    DatabaseReference(String[] path) {
        super(path);
    }

    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        String[] more = FirebaseDatabase.parse(pathString);
        String[] joined = new String[path.length + more.length];
        System.arraycopy(path, 0, joined, 0, path.length);
        System.arraycopy(more, 0, joined, path.length, more.length);
        return new DatabaseReference(joined);
    }

    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        FirebaseDatabase.write(path, FirebaseDatabase.normalize(value));
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseDatabase.post(() -> source.setResult(null));
        return source.getTask();
    }

    @NonNull
    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void runTransaction(@NonNull Transaction.Handler handler) {
        // Calls doTransaction exactly once, on the main looper, with no retry; Firebase may call
        // it several times and off the main thread.
        FirebaseDatabase.post(() -> FirebaseDatabase.transact(this, handler));
    }
}
