// Stand-in for com.google.firebase.storage.FirebaseStorage (Firebase Storage SDK): not the real library.
// Files are kept in a fresh temporary folder, seeded from <hrmw.stubs.dir>/seed/storage. Download URLs
// (<downloadBase()>/<url-encoded path>) are served over HTTPS on 127.0.0.1 by a small server that uses the
// self-signed certificate in <hrmw.stubs.dir>/localhost.p12 (password "hrmwstubs").
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FirebaseStorage {
    private static final String KEYSTORE_PASSWORD = "hrmwstubs";
    private static final String HOSTED_URL_PREFIX = "https://firebasestorage.googleapis.com/v0/b/";

    private static FirebaseStorage instance;
    private static Path root;
    private static String downloadBase;

    private FirebaseStorage() {
    }

    @NonNull
    public static synchronized FirebaseStorage getInstance() {
        // Needs no FirebaseApp, whereas Firebase's getInstance() throws IllegalStateException when
        // the default app has not been initialized.
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    @NonNull
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Maps a download URL of this store (or a hosted-Storage URL of the form .../o/<path>) back to its path. */
    @NonNull
    public StorageReference getReferenceFromUrl(@NonNull String fullUrl) {
        String base = downloadBase() + "/";
        String encoded;
        if (fullUrl.startsWith(base)) {
            encoded = fullUrl.substring(base.length());
        } else if (fullUrl.startsWith(HOSTED_URL_PREFIX) && fullUrl.indexOf("/o/", HOSTED_URL_PREFIX.length()) > 0) {
            encoded = fullUrl.substring(fullUrl.indexOf("/o/", HOSTED_URL_PREFIX.length()) + 3);
        } else {
            throw new IllegalArgumentException("The storage Uri could not be parsed: " + fullUrl);
        }
        int query = encoded.indexOf('?');
        if (query >= 0) {
            encoded = encoded.substring(0, query);
        }
        String path = URLDecoder.decode(encoded.replace("+", "%2B"), StandardCharsets.UTF_8);
        return getReference().child(path);
    }

    /** Base of the download URLs, without a trailing slash; starts the HTTPS server when needed. */
    public static synchronized String downloadBase() {
        if (downloadBase == null) {
            try {
                // Download URLs point at this loopback server rather than at the hosted Storage
                // service.
                downloadBase = startServer();
            } catch (Exception e) {
                throw new IllegalStateException("storage stand-in: cannot start the HTTPS server", e);
            }
        }
        return downloadBase;
    }

    /** Empties the store and copies the seed files in again. */
    public static synchronized void resetToSeed() {
        try {
            if (root != null) {
                deleteTree(root);
                Files.createDirectories(root);
                copySeed(root);
            }
        } catch (IOException e) {
            throw new IllegalStateException("storage stand-in: cannot reset the store", e);
        }
    }

    static synchronized Path root() {
        if (root == null) {
            try {
                // Each process starts a new store from the seed, so uploaded files do not last
                // from one run to the next as they do in Firebase Storage.
                root = Files.createTempDirectory("hrmw-storage");
                copySeed(root);
            } catch (IOException e) {
                throw new IllegalStateException("storage stand-in: cannot create the store", e);
            }
        }
        return root;
    }

    /** The stored file for a path, or null when the path would leave the store. */
    static File fileOf(String path) {
        Path base = root();
        Path file = base.resolve(path).normalize();
        return file.startsWith(base) && !file.equals(base) ? file.toFile() : null;
    }

    private static Path stubsDir() {
        return Paths.get(System.getProperty("hrmw.stubs.dir", "stubs"));
    }

    private static void copySeed(Path target) throws IOException {
        Path seed = stubsDir().resolve("seed").resolve("storage");
        if (!Files.isDirectory(seed)) {
            return;
        }
        try (Stream<Path> files = Files.walk(seed)) {
            for (Path source : (Iterable<Path>) files::iterator) {
                Path destination = target.resolve(seed.relativize(source).toString());
                if (Files.isDirectory(source)) {
                    Files.createDirectories(destination);
                } else {
                    Files.copy(source, destination, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(p);
            }
        }
    }

    private static String startServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(stubsDir().resolve("localhost.p12"))) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/o/", FirebaseStorage::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "storage-https");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/o";
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().substring("/o/".length());
            File file = fileOf(path);
            if (!method.equals("GET") && !method.equals("HEAD")) {
                exchange.sendResponseHeaders(405, -1);
            } else if (file == null || !file.isFile()) {
                byte[] body = ("Not Found: " + path).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(404, method.equals("HEAD") ? -1 : body.length);
                if (!method.equals("HEAD")) {
                    exchange.getResponseBody().write(body);
                }
            } else {
                exchange.getResponseHeaders().set("Content-Type", contentType(file));
                exchange.sendResponseHeaders(200, method.equals("HEAD") ? -1 : file.length());
                if (!method.equals("HEAD")) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        Files.copy(file.toPath(), out);
                    }
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static String contentType(File file) throws IOException {
        String name = file.getName().toLowerCase(Locale.ROOT);
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        switch (extension) {
            case "pdf": return "application/pdf";
            case "png": return "image/png";
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "wav": return "audio/wav";
            case "mp3": return "audio/mpeg";
            case "m4a": return "audio/mp4";
            case "mp4": return "video/mp4";
            default:
                String type = URLConnection.guessContentTypeFromName(name);
                if (type == null) {
                    // Uploads often have no extension (user_profile/<id>): look at the first bytes.
                    try (InputStream in = new BufferedInputStream(Files.newInputStream(file.toPath()))) {
                        type = URLConnection.guessContentTypeFromStream(in);
                    }
                }
                return type != null ? type : "application/octet-stream";
        }
    }
}
