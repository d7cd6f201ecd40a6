// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database SDK): not the real library.
// One in-memory JSON-like tree (maps, Long, Double, String, Boolean; lists are stored as maps keyed "0", "1", ..),
// loaded on first use from <hrmw.stubs.dir>/seed/database.json. Value listeners get the current data when they are
// added and again whenever the data they watch changes, until removed; every callback is posted on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final Object LOCK = new Object();
    private static final Pattern NOW = Pattern.compile("\\{\\{now(?:([+-])(\\d+))?}}");
    private static final Pattern INT_KEY = Pattern.compile("-?(0|[1-9]\\d{0,9})");

    private static final List<Watch> watches = new ArrayList<>();
    private static Object root;          // never changed in place: a write copies the maps along its path
    private static boolean loaded;

    private static final class Watch {
        final Query query;
        final ValueEventListener listener;
        Object last;

        Watch(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    @NonNull
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    @NonNull
    public DatabaseReference getReference() {
        return new DatabaseReference(new String[0]);
    }

    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return new DatabaseReference(parse(path));
    }

    /** Reloads the seed and drops every listener. */
    public static void resetToSeed() {
        synchronized (LOCK) {
            watches.clear();
            root = loadSeed();
            loaded = true;
        }
    }

    // ---- store ----

    private static Object root() {
        if (!loaded) {
            root = loadSeed();
            loaded = true;
        }
        return root;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void listen(Query query, ValueEventListener listener, boolean once) {
        synchronized (LOCK) {
            DataSnapshot snapshot = query.view(root());
            if (once) {
                post(() -> listener.onDataChange(snapshot));
                return;
            }
            Watch w = new Watch(query, listener);
            w.last = snapshot.value;
            watches.add(w);
            deliver(w, snapshot);
        }
    }

    /** Posts the snapshot to the watch's listener, which gets it only if it has not been removed by then. */
    private static void deliver(Watch w, DataSnapshot snapshot) {
        post(() -> {
            boolean live;
            synchronized (LOCK) {
                live = watches.contains(w);
            }
            if (live) {
                w.listener.onDataChange(snapshot);
            }
        });
    }

    static void write(String[] path, Object value) {
        synchronized (LOCK) {
            root = put(root(), path, 0, value);
            for (Watch w : watches) {
                DataSnapshot snapshot = w.query.view(root);
                if (!Objects.equals(snapshot.value, w.last)) {
                    w.last = snapshot.value;
                    deliver(w, snapshot);
                }
            }
        }
    }

    static void unlisten(Query query, ValueEventListener listener) {
        synchronized (LOCK) {
            watches.removeIf(w -> w.listener == listener && Arrays.equals(w.query.path, query.path));
        }
    }

    static void transact(DatabaseReference ref, Transaction.Handler handler) {
        DataSnapshot after;
        synchronized (LOCK) {
            MutableData data = new MutableData(get(root(), ref.path));
            Transaction.Result result;
            try {
                result = handler.doTransaction(data);
            } catch (RuntimeException e) {
                DataSnapshot current = ref.view(root);
                post(() -> handler.onComplete(new DatabaseError(String.valueOf(e.getMessage())), false, current));
                return;
            }
            write(ref.path, result.data.value);
            after = ref.view(root);
        }
        post(() -> handler.onComplete(null, true, after));
    }

    private static Object put(Object node, String[] path, int i, Object value) {
        if (i == path.length) return value;
        TreeMap<String, Object> map = new TreeMap<>(FirebaseDatabase::compareKeys);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) map.put((String) e.getKey(), e.getValue());
        }
        Object child = put(map.get(path[i]), path, i + 1, value);
        if (child == null) map.remove(path[i]);
        else map.put(path[i], child);
        return map.isEmpty() ? null : map;
    }

    static Object get(Object node, String[] path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    static String[] parse(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(checkKey(key));
        }
        return keys.toArray(new String[0]);
    }

    private static String checkKey(String key) {
        for (char ch : key.toCharArray()) {
            if (ch == '.' || ch == '#' || ch == '$' || ch == '[' || ch == ']' || ch < 32 || ch == 127) {
                // Firebase throws DatabaseException with this message, but this stub throws
                // IllegalArgumentException, so code that catches DatabaseException will not catch
                // it here.
                throw new IllegalArgumentException("Invalid Firebase Database path: " + key
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
        }
        return key;
    }

    // ---- values ----

    /** Turns what the app writes (String, Number, Boolean, Map, List, array or bean) into a tree value. */
    static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long) return v;
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new IllegalArgumentException("Invalid number: " + d);
            return d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Character || v instanceof Enum) return v.toString();
        Map<String, Object> fields = new LinkedHashMap<>();
        if (v instanceof Map) {
            // Non-string map keys are turned into strings here, while Firebase refuses to
            // serialize maps whose keys are not strings.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) fields.put(String.valueOf(e.getKey()), e.getValue());
        } else if (v instanceof Collection || v instanceof Object[]) {
            int i = 0;
            for (Object item : v instanceof Collection ? (Collection<?>) v : java.util.Arrays.asList((Object[]) v)) {
                fields.put(String.valueOf(i++), item);
            }
        } else {
            // Bean annotations such as @Exclude and @PropertyName are ignored here, though
            // Firebase's mapper honours them. A bean with no getters or public fields yields null,
            // so writing it deletes the node, while Firebase throws for a class with no
            // properties.
            try {
                for (Method m : v.getClass().getMethods()) {
                    String n = m.getName();
                    if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                            || m.getDeclaringClass() == Object.class) continue;
                    if (n.startsWith("get") && n.length() > 3) fields.put(property(n.substring(3)), m.invoke(v));
                    else if (n.startsWith("is") && n.length() > 2 && m.getReturnType() == boolean.class) {
                        fields.put(property(n.substring(2)), m.invoke(v));
                    }
                }
                for (Field f : v.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) fields.put(f.getName(), f.get(v));
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot serialize " + v.getClass().getName() + ": " + e, e);
            }
        }
        TreeMap<String, Object> map = new TreeMap<>(FirebaseDatabase::compareKeys);
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object child = normalize(e.getValue());
            if (child != null) map.put(checkKey(e.getKey()), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Bean property name of a getter/setter suffix: "User_name" gives "user_name", "URL" gives "url". */
    static String property(String suffix) {
        int i = 0;
        while (i < suffix.length() && Character.isUpperCase(suffix.charAt(i))) i++;
        if (i > 1 && i < suffix.length()) i--;
        return suffix.substring(0, i).toLowerCase(Locale.ROOT) + suffix.substring(i);
    }

    /** Key order: keys that are 32-bit integers first, numerically, then the others as strings. */
    static int compareKeys(String a, String b) {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    }

    private static Integer intKey(String key) {
        if (!INT_KEY.matcher(key).matches() || key.equals("-0")) return null;
        long n = Long.parseLong(key);
        return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? (int) n : null;
    }

    /** Value order: null, false, true, numbers, strings, then objects (equal among themselves). */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }

    // ---- seed ----

    private static Object loadSeed() {
        File file = new File(System.getProperty("hrmw.stubs.dir", "stubs"), "seed/database.json");
        if (!file.isFile()) return null;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return normalize(fromJson(JsonParser.parseReader(reader)));
        } catch (IOException e) {
            throw new IllegalStateException("database stand-in: cannot read " + file, e);
        }
    }

    private static Object fromJson(JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) e).entrySet()) {
                map.put(today(entry.getKey()), fromJson(entry.getValue()));
            }
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) list.add(fromJson(item));
            return list;
        }
        if (e.isJsonNull()) return null;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) {
            String s = p.getAsString();
            return s.contains(".") || s.contains("e") || s.contains("E") ? (Object) Double.parseDouble(s) : (Object) Long.parseLong(s);
        }
        String s = p.getAsString();
        Matcher now = NOW.matcher(s);
        if (now.matches()) {
            long offset = now.group(2) == null ? 0 : Long.parseLong(now.group(2));
            return System.currentTimeMillis() + ("-".equals(now.group(1)) ? -offset : offset);
        }
        s = today(s);
        return s.contains("{{storage}}") ? s.replace("{{storage}}", storageBase()) : s;
    }

    private static String today(String s) {
        return s.contains("{{today}}") ? s.replace("{{today}}", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date())) : s;
    }

    private static String storageBase() {
        try {
            return (String) Class.forName("com.google.firebase.storage.FirebaseStorage").getMethod("downloadBase").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("database stand-in: no storage download base", e);
        }
    }
}
