// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database SDK): not the real library.
// An immutable view of one node of the in-memory tree; getValue(Class) maps numbers, strings, booleans and
// JavaBean-style objects (no-arg constructor, setters or fields; unknown keys are ignored).
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Nullable
    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    @NonNull
    public DataSnapshot child(@NonNull String path) {
        String[] segments = FirebaseDatabase.parse(path);
        return new DataSnapshot(segments[segments.length - 1], FirebaseDatabase.get(value, segments));
    }

    public boolean hasChildren() {
        return value instanceof Map;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Children come in the stored map's own order, while the library orders them by
                // key by default.
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    @Nullable
    public Object getValue() {
        return plain(value);
    }

    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType) {
        return convert(value, valueType);
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        return (T) to(value, type);
    }

    /**
     * Always a Map here; the library gives a List for nodes whose keys look like array indices.
     */
    private static Object plain(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) copy.put((String) e.getKey(), plain(e.getValue()));
        return copy;
    }

    private static Object to(Object v, Type type) {
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (v == null) return null;
        if (c == Object.class) return plain(v);
        if (c == String.class) {
            if (v instanceof String) return v;
        } else if (c == Boolean.class || c == boolean.class) {
            if (v instanceof Boolean) return v;
        } else if (c == Integer.class || c == int.class) {
            if (v instanceof Number && ((Number) v).doubleValue() >= Integer.MIN_VALUE
                    && ((Number) v).doubleValue() <= Integer.MAX_VALUE) return ((Number) v).intValue();
        } else if (c == Long.class || c == long.class) {
            // A stored Integer fails here, while the library also widens Integer to long.
            if (v instanceof Long) return v;
            if (v instanceof Double && (Double) v >= Long.MIN_VALUE && (Double) v <= Long.MAX_VALUE) return ((Double) v).longValue();
        } else if (c == Double.class || c == double.class) {
            if (v instanceof Number) return ((Number) v).doubleValue();
        } else if (c == Float.class || c == float.class) {
            if (v instanceof Number) return ((Number) v).floatValue();
        } else if (v instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) v;
            Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
            if (Map.class.isAssignableFrom(c)) {
                Map<String, Object> out = new HashMap<>();
                for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), to(e.getValue(), args == null ? Object.class : args[1]));
                return out;
            }
            if (List.class.isAssignableFrom(c)) {
                List<Object> out = new ArrayList<>();
                for (Object item : map.values()) out.add(to(item, args == null ? Object.class : args[0]));
                return out;
            }
            return toBean(map, c);
        }
        // A plain RuntimeException, where the library throws DatabaseException.
        throw new RuntimeException("Failed to convert value of type " + v.getClass().getName() + " to " + c.getName());
    }

    private static Object toBean(Map<?, ?> map, Class<?> c) {
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                String name = (String) e.getKey();
                Method setter = null;
                for (Method m : c.getMethods()) {
                    if (m.getName().startsWith("set") && m.getParameterTypes().length == 1
                            && !Modifier.isStatic(m.getModifiers()) && name.equals(FirebaseDatabase.property(m.getName().substring(3)))) {
                        setter = m;
                    }
                }
                if (setter != null) {
                    setter.invoke(bean, to(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                    try {
                        Field f = k.getDeclaredField(name);
                        if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) break;
                        f.setAccessible(true);
                        f.set(bean, to(e.getValue(), f.getGenericType()));
                        break;
                    } catch (NoSuchFieldException ignored) {
                        // look in the superclass
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot map to " + c.getName() + ": " + e, e);
        }
    }
}
