// Stand-in for com.google.firebase.storage.FileDownloadTask (Firebase Storage SDK): not the real library.
// Completes when the stored file has been copied to the local destination file.
package com.google.firebase.storage;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    FileDownloadTask() {
    }

    /**
     * Carries no byte counts, unlike Firebase Storage's download snapshot.
     */
    public class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
