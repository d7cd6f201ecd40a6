// Stand-in for com.google.firebase.storage.UploadTask (Firebase Storage SDK): not the real library.
// Completes when the bytes have been written to the local file store.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask() {
    }

    /**
     * No metadata or byte counts, unlike Firebase's upload snapshot.
     */
    public class TaskSnapshot {
        private final StorageReference reference;

        TaskSnapshot(StorageReference reference) {
            this.reference = reference;
        }

        @NonNull
        public StorageReference getStorage() {
            return reference;
        }
    }
}
