// Stand-in for com.google.firebase.firestore.FirebaseFirestore: an in-memory document store (collection -> document
// id -> fields) in place of Cloud Firestore, with the writes, queries and snapshot listeners that the app uses.
// At first use it loads stubs/seed/firestore.json (the folder is the system property hrmw.stubs.dir, default
// "stubs"). Tasks are real play-services Tasks; snapshot listeners are called on the main looper: once at once with
// every matching document as ADDED, then after each write that changes the query's result.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes, reads and listener refreshes all lock this one instance, and every collection is a
 * TreeMap, so a query with no orderBy lists documents in id order.
 */
public class FirebaseFirestore {
    private static final Pattern NOW = Pattern.compile("\\{\\{now([+-]\\d+)?}}");
    private static FirebaseFirestore instance;

    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            instance.loadSeed();
        }
        return instance;
    }

    /** Drops every document and listener and loads the seed again. */
    public static void resetToSeed() {
        FirebaseFirestore firestore = getInstance();
        synchronized (firestore) {
            for (Listener listener : firestore.listeners) listener.active = false;
            firestore.listeners.clear();
            firestore.collections.clear();
            firestore.loadSeed();
        }
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    private Map<String, Map<String, Object>> docs(String collection) {
        return collections.computeIfAbsent(collection, name -> new TreeMap<>());
    }

    synchronized List<QueryDocumentSnapshot> run(Query query) {
        return query.run(docs(query.collection));
    }

    synchronized DocumentSnapshot read(String collection, String id) {
        return new DocumentSnapshot(id, docs(collection).get(id));
    }

    /** set (update false), update (update true, the document must exist) or delete (data null). */
    synchronized Task<Void> write(String collection, String id, Map<String, Object> data, boolean update) {
        Map<String, Object> old = docs(collection).get(id);
        if (data == null) {
            docs(collection).remove(id);
        } else {
            if (update && old == null) {
                // The error code appears only in the message text, while Firestore's exception
                // also reports it as a Code from getCode.
                return Tasks.forException(new FirebaseFirestoreException(
                        "NOT_FOUND: No document to update: " + collection + "/" + id));
            }
            Map<String, Object> fields = update ? new LinkedHashMap<>(old) : new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : data.entrySet()) {
                // Each key becomes one top-level field, so an update key such as "a.b" makes a
                // field with that exact name, while Firestore's update reads dotted keys as paths
                // into nested maps.
                fields.put(e.getKey(), apply(fields.get(e.getKey()), e.getValue()));
            }
            docs(collection).put(id, fields);
        }
        for (Listener listener : listeners) {
            if (listener.query.collection.equals(collection)) listener.refresh(false);
        }
        // The returned task is already complete, while Firestore completes a write's task only
        // once the server has acknowledged it.
        return Tasks.forResult(null);
    }

    /** The stored form of {@code value}, written over {@code previous}: sentinels are resolved here. */
    private static Object apply(Object previous, Object value) {
        if (!(value instanceof FieldValue)) return normalize(value);
        FieldValue sentinel = (FieldValue) value;
        // This takes the device clock at write time, while Firestore fills in the server's time on
        // commit and local snapshots show null for the field until then.
        if (sentinel.kind == FieldValue.Kind.SERVER_TIMESTAMP) return Timestamp.now();
        List<Object> array = previous instanceof List ? new ArrayList<>((List<?>) previous) : new ArrayList<>();
        for (Object element : sentinel.elements) {
            Object item = normalize(element);
            if (sentinel.kind == FieldValue.Kind.ARRAY_REMOVE) {
                while (array.remove(item)) ;
            } else if (!array.contains(item)) {
                array.add(item);
            }
        }
        return array;
    }

    /** Whole numbers become Long, Float becomes Double, Date becomes Timestamp, arrays ArrayList, maps LinkedHashMap. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double || value instanceof Timestamp) return value;
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Date) return new Timestamp((Date) value);
        if (value instanceof Object[]) value = java.util.Arrays.asList((Object[]) value);
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) value) list.add(normalize(o));
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) map.put((String) e.getKey(), apply(null, e.getValue()));
            return map;
        }
        // Plain objects and other types throw here, while Firestore turns custom objects into maps
        // of their properties.
        throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
    }

    /** A fresh copy of a stored value, so that callers can't change the store. */
    static Object copy(Object value) {
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) list.add(copy(o));
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) map.put((String) e.getKey(), copy(e.getValue()));
            return map;
        }
        return value;
    }

    /** The changes from one result of a query to the next. */
    static List<DocumentChange> changes(List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> after) {
        Map<String, QueryDocumentSnapshot> old = new HashMap<>();
        for (QueryDocumentSnapshot doc : before) old.put(doc.getId(), doc);
        Map<String, QueryDocumentSnapshot> now = new HashMap<>();
        for (QueryDocumentSnapshot doc : after) now.put(doc.getId(), doc);
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot doc : before) {
            if (!now.containsKey(doc.getId())) changes.add(new DocumentChange(DocumentChange.Type.REMOVED, doc));
        }
        for (QueryDocumentSnapshot doc : after) {
            QueryDocumentSnapshot was = old.get(doc.getId());
            if (was == null) changes.add(new DocumentChange(DocumentChange.Type.ADDED, doc));
            else if (!was.data.equals(doc.data)) changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, doc));
        }
        return changes;
    }

    synchronized ListenerRegistration listen(Query query, EventListener<QuerySnapshot> callback) {
        Listener listener = new Listener(query, callback);
        listeners.add(listener);
        listener.refresh(true);
        return listener;
    }

    private final class Listener implements ListenerRegistration {
        final Query query;
        final EventListener<QuerySnapshot> callback;
        List<QueryDocumentSnapshot> shown = new ArrayList<>();
        volatile boolean active = true;

        Listener(Query query, EventListener<QuerySnapshot> callback) {
            this.query = query;
            this.callback = callback;
        }

        /** Runs the query again (the store is locked) and posts a snapshot if the result changed or {@code first}. */
        void refresh(boolean first) {
            List<QueryDocumentSnapshot> result = query.run(docs(query.collection));
            List<DocumentChange> changes = changes(shown, result);
            if (changes.isEmpty() && !first) return;
            shown = result;
            QuerySnapshot snapshot = new QuerySnapshot(result, changes);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (active) callback.onEvent(snapshot, null);
            });
        }

        @Override
        public void remove() {
            synchronized (FirebaseFirestore.this) {
                active = false;
                listeners.remove(this);
            }
        }
    }

    // Seed: {"<collection>": {"<docId>": {fields}}}. A string "{{now}}", "{{now+N}}" or "{{now-N}}" becomes that many ms
    // from now (a Long), {"__timestamp": ms} a Timestamp, "{{today}}" today's yyyy-MM-dd and "{{storage}}" the storage
    // stand-in's download base URL.
    @SuppressWarnings("unchecked")
    private void loadSeed() {
        File file = new File(System.getProperty("hrmw.stubs.dir", "stubs"), "seed/firestore.json");
        if (!file.isFile()) return;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> collection : root.entrySet()) {
                for (Map.Entry<String, JsonElement> doc : collection.getValue().getAsJsonObject().entrySet()) {
                    docs(seedText(collection.getKey())).put(seedText(doc.getKey()), (Map<String, Object>) seedValue(doc.getValue()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Object seedValue(JsonElement element) {
        if (element.isJsonNull()) return null;
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) list.add(seedValue(item));
            return list;
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.size() == 1 && object.has("__timestamp")) {
                return new Timestamp(new Date(((Number) seedValue(object.get("__timestamp"))).longValue()));
            }
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : object.entrySet()) map.put(seedText(e.getKey()), seedValue(e.getValue()));
            return map;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        String text = primitive.getAsString();
        if (primitive.isNumber()) {
            if (text.matches("-?\\d+")) return Long.parseLong(text);
            return Double.parseDouble(text);
        }
        Matcher now = NOW.matcher(text);
        if (now.matches()) return System.currentTimeMillis() + (now.group(1) == null ? 0 : Long.parseLong(now.group(1)));
        return seedText(text);
    }

    private static String seedText(String text) {
        text = text.replace("{{today}}", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
        return text.contains("{{storage}}") ? text.replace("{{storage}}", FirebaseStorage.downloadBase()) : text;
    }
}
