// Stand-in for com.google.firebase.storage.StorageReference (Firebase Storage SDK): not the real library.
// A path in the local file store of the FirebaseStorage stand-in; the file work runs on a background
// thread and the returned tasks complete on the main looper.
package com.google.firebase.storage;

import android.app.Application;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StorageReference {
    /**
     * One thread runs every operation in turn, so a long upload holds back every later call, where
     * Firebase Storage runs transfers side by side.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "storage-io");
        t.setDaemon(true);
        return t;
    });

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    @NonNull
    public StorageReference child(@NonNull String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(storage, joined.toString());
    }

    @NonNull
    public UploadTask putFile(@NonNull Uri uri) {
        UploadTask task = new UploadTask();
        IO.execute(() -> {
            try (InputStream in = application().getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    throw new FileNotFoundException("cannot open " + uri);
                }
                write(in);
                task.succeed(task.new TaskSnapshot(this));
            } catch (Exception e) {
                task.fail(e);
            }
        });
        return task;
    }

    @NonNull
    public UploadTask putBytes(@NonNull byte[] bytes) {
        UploadTask task = new UploadTask();
        IO.execute(() -> {
            try {
                File file = target();
                Files.write(file.toPath(), bytes);
                task.succeed(task.new TaskSnapshot(this));
            } catch (Exception e) {
                task.fail(e);
            }
        });
        return task;
    }

    @NonNull
    public UploadTask putStream(@NonNull InputStream stream) {
        UploadTask task = new UploadTask();
        IO.execute(() -> {
            try {
                write(stream);
                task.succeed(task.new TaskSnapshot(this));
            } catch (Exception e) {
                task.fail(e);
            }
        });
        return task;
    }

    @NonNull
    public Task<Uri> getDownloadUrl() {
        StorageTask<Uri> task = new StorageTask<Uri>() { };
        IO.execute(() -> {
            if (existing() != null) {
                // The URL carries no token query parameter, unlike Firebase download URLs.
                String encoded = URLEncoder.encode(path, StandardCharsets.UTF_8).replace("+", "%20");
                task.succeed(Uri.parse(FirebaseStorage.downloadBase() + "/" + encoded));
            } else {
                task.fail(notFound());
            }
        });
        return task;
    }

    @NonNull
    public FileDownloadTask getFile(@NonNull File destinationFile) {
        FileDownloadTask task = new FileDownloadTask();
        IO.execute(() -> {
            try {
                File file = existing();
                if (file == null) {
                    throw notFound();
                }
                Files.copy(file.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                task.succeed(task.new TaskSnapshot());
            } catch (Exception e) {
                task.fail(e);
            }
        });
        return task;
    }

    @NonNull
    public Task<Void> delete() {
        StorageTask<Void> task = new StorageTask<Void>() { };
        IO.execute(() -> {
            File file = existing();
            if (file != null && file.delete()) {
                task.succeed(null);
            } else {
                task.fail(notFound());
            }
        });
        return task;
    }

    private File existing() {
        File file = FirebaseStorage.fileOf(path);
        return file != null && file.isFile() ? file : null;
    }

    private File target() throws IOException {
        File file = FirebaseStorage.fileOf(path);
        if (file == null) {
            throw new IOException("not a file location: /" + path);
        }
        Files.createDirectories(file.getParentFile().toPath());
        return file;
    }

    private void write(InputStream in) throws IOException {
        Files.copy(in, target().toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private FileNotFoundException notFound() {
        // Failures arrive as FileNotFoundException or IOException, not as the StorageException
        // with an error code that Firebase Storage reports.
        return new FileNotFoundException("Object does not exist at location: /" + path);
    }

    private static Application application() throws ReflectiveOperationException {
        return (Application) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
    }
}
