// Stand-in for the app's account server (the backend at Helper.ConnectereDomain()): not the real service.
// A small HTTP server on 127.0.0.1 that keeps the accounts it is sent in memory, with hashed passwords, and,
// like the backend, writes each profile to the Realtime Database at users/<email, letters and digits only>.
// POST /register, /auth, /changePassword, /updateProfile take and return JSON; a wrong api_key (checked
// against the system property hrmw.connectere.key when it is set) gets 403.
package standin.server;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class AccountServer {
    private static final String USERS_NODE = "users";
    private static final int HASH_ITERATIONS = 10000;

    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static HttpServer server;

    private static final class Account {
        String userName;
        String passwordHash;
        String profilePic;
        String bio;
    }

    private static final class Reply {
        final int status;
        final Map<String, String> body = new HashMap<>();

        Reply(int status, String key, String value) {
            this.status = status;
            body.put(key, value);
        }
    }

    private AccountServer() {
    }

    /** Starts the server (if it is not running) and returns its base URL, e.g. http://127.0.0.1:41234. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            created.createContext("/", AccountServer::handle);
            created.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "account-server");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(created::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            server = created;
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stops the server and forgets the accounts. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        accounts.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            if (!exchange.getRequestMethod().equals("POST")) {
                reply = new Reply(405, "message", "use POST");
            } else {
                JsonObject request = parse(exchange.getRequestBody());
                if (request == null) {
                    reply = new Reply(400, "message", "the body must be a JSON object");
                } else if (!apiKeyAccepted(text(request, "api_key"))) {
                    reply = new Reply(403, "message", "invalid api key");
                } else {
                    reply = route(exchange.getRequestURI().getPath(), request);
                }
            }
        } catch (Exception e) {
            reply = new Reply(500, "message", "server error: " + e.getMessage());
        }
        byte[] body = new Gson().toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Reply route(String path, JsonObject request) throws Exception {
        String email = text(request, "user_email").trim();
        if (email.isEmpty()) {
            return new Reply(400, "message", "user_email is required");
        }
        switch (path) {
            case "/register": return register(email, request);
            case "/auth": return auth(email, request);
            case "/changePassword": return changePassword(email, request);
            case "/updateProfile": return updateProfile(email, request);
            default: return new Reply(404, "message", "no such endpoint: " + path);
        }
    }

    private static Reply register(String email, JsonObject request) throws Exception {
        String password = text(request, "password");
        if (password.isEmpty()) {
            return new Reply(400, "message", "password is required");
        }
        Account account = new Account();
        account.userName = text(request, "userName");
        account.profilePic = text(request, "profile_pic");
        account.bio = "";
        account.passwordHash = hash(password);
        if (accounts.putIfAbsent(key(email), account) != null) {
            return new Reply(409, "message", "an account for " + email + " already exists");
        }
        writeProfile(account, email);
        return new Reply(201, "success", "Your account has been created, " + account.userName);
    }

    private static Reply auth(String email, JsonObject request) throws Exception {
        Account account = accounts.get(key(email));
        if (account == null) {
            return new Reply(404, "message", "no account for " + email);
        }
        if (!matches(text(request, "password"), account.passwordHash)) {
            return new Reply(401, "message", "incorrect password");
        }
        Reply reply = new Reply(200, "userName", account.userName);
        reply.body.put("profile_pic", account.profilePic);
        reply.body.put("bio", account.bio);
        return reply;
    }

    private static Reply changePassword(String email, JsonObject request) throws Exception {
        String password = text(request, "password");
        if (password.isEmpty()) {
            return new Reply(400, "message", "password is required");
        }
        Account account = accounts.get(key(email));
        if (account == null) {
            return new Reply(404, "message", "No account was found for " + email + ".");
        }
        synchronized (account) {
            account.passwordHash = hash(password);
            writeProfile(account, email);
        }
        return new Reply(200, "success", "Your password has been changed.");
    }

    /** An empty password or profile_pic leaves the stored one as it is. */
    private static Reply updateProfile(String email, JsonObject request) throws Exception {
        Account account = accounts.get(key(email));
        if (account == null) {
            return new Reply(404, "message", "No account was found for " + email + ".");
        }
        synchronized (account) {
            account.userName = text(request, "userName");
            account.bio = text(request, "bio");
            if (!text(request, "profile_pic").isEmpty()) {
                account.profilePic = text(request, "profile_pic");
            }
            if (!text(request, "password").isEmpty()) {
                account.passwordHash = hash(text(request, "password"));
            }
            writeProfile(account, email);
        }
        return new Reply(200, "success", "Your profile has been updated.");
    }

    /** Written under the e-mail as this request sent it, the key the app reads back. */
    private static void writeProfile(Account account, String email) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("userName", account.userName);
        profile.put("profile_pic", account.profilePic);
        profile.put("bio", account.bio);
        profile.put("password", account.passwordHash);
        FirebaseDatabase.getInstance().getReference(USERS_NODE)
                .child(email.replaceAll("[^a-zA-Z0-9]", ""))
                .setValue(profile);
    }

    private static boolean apiKeyAccepted(String apiKey) {
        String expected = System.getProperty("hrmw.connectere.key");
        return expected == null || expected.equals(apiKey);
    }

    private static String key(String email) {
        return email.toLowerCase(Locale.ROOT);
    }

    private static JsonObject parse(InputStream body) throws IOException {
        try {
            JsonElement element = JsonParser.parseString(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** PBKDF2-HMAC-SHA256 with a random salt: "pbkdf2_sha256$<iterations>$<salt>$<hash>". */
    private static String hash(String password) throws Exception {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return "pbkdf2_sha256$" + HASH_ITERATIONS + "$" + Base64.getEncoder().encodeToString(salt) + "$"
                + Base64.getEncoder().encodeToString(derive(password, salt, HASH_ITERATIONS));
    }

    private static boolean matches(String password, String stored) throws Exception {
        String[] parts = stored.split("\\$");
        byte[] expected = Base64.getDecoder().decode(parts[3]);
        byte[] actual = derive(password, Base64.getDecoder().decode(parts[2]), Integer.parseInt(parts[1]));
        return MessageDigest.isEqual(expected, actual);
    }

    private static byte[] derive(String password, byte[] salt, int iterations) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, 256);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
    }
}
