// Stand-in for com.google.firebase.firestore.DocumentSnapshot, part of the in-memory Firestore stand-in in stubs/.
// Values read back as the store keeps them: String, Boolean, Long, Double, Timestamp, ArrayList and Map.
// toObject fills a bean through its no-argument constructor and its setters, or its fields where there is no setter.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    final Map<String, Object> data; // null when the document does not exist; never changed once written

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public Object get(String field) {
        // Only a top-level key is looked up here. Firestore reads a dotted name such as "a.b" as a
        // nested field path.
        return data == null ? null : FirebaseFirestore.copy(data.get(field));
    }

    public String getString(String field) {
        return typed(field, String.class);
    }

    public Long getLong(String field) {
        Number n = typed(field, Number.class);
        return n == null ? null : n.longValue();
    }

    public Timestamp getTimestamp(String field) {
        return typed(field, Timestamp.class);
    }

    private <T> T typed(String field, Class<T> type) {
        Object value = get(field);
        if (value != null && !type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return type.cast(value);
    }

    public <T> T toObject(Class<T> type) {
        // Fields annotated with @DocumentId are not filled with the document id here, unlike
        // Firestore.
        return data == null ? null : toBean(data, type);
    }

    private static <T> T toBean(Map<?, ?> values, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Map.Entry<?, ?> e : values.entrySet()) {
                String name = (String) e.getKey();
                Method setter = setter(type, name);
                if (setter != null) {
                    Type target = setter.getGenericParameterTypes()[0];
                    Object value = convert(e.getValue(), target);
                    if (value != null || !setter.getParameterTypes()[0].isPrimitive()) setter.invoke(bean, value);
                    continue;
                }
                Field field = field(type, name);
                if (field != null) {
                    field.setAccessible(true);
                    Object value = convert(e.getValue(), field.getGenericType());
                    if (value != null || !field.getType().isPrimitive()) field.set(bean, value);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object to " + type.getName(), e);
        }
    }

    private static Method setter(Class<?> type, String name) {
        String wanted = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : type.getMethods()) {
            if (m.getName().equals(wanted) && m.getParameterCount() == 1) return m;
        }
        return null;
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    private static Object convert(Object value, Type target) {
        Type rawType = target instanceof ParameterizedType ? ((ParameterizedType) target).getRawType() : target;
        Class<?> raw = rawType instanceof Class ? (Class<?>) rawType : Object.class;
        if (value == null || raw == Object.class) return value;
        if (raw == String.class && value instanceof String) return value;
        if ((raw == long.class || raw == Long.class) && value instanceof Timestamp) return ((Timestamp) value).toDate().getTime();
        if (value instanceof Number) {
            Number n = (Number) value;
            if (raw == long.class || raw == Long.class) return n.longValue();
            // Out-of-range longs are silently truncated by intValue here, while Firestore throws
            // when a value does not fit in 32 bits.
            if (raw == int.class || raw == Integer.class) return n.intValue();
            if (raw == double.class || raw == Double.class) return n.doubleValue();
            if (raw == float.class || raw == Float.class) return n.floatValue();
        }
        if ((raw == boolean.class || raw == Boolean.class) && value instanceof Boolean) return value;
        if (raw == Timestamp.class && value instanceof Timestamp) return value;
        if (raw == Date.class && value instanceof Timestamp) return ((Timestamp) value).toDate();
        if (raw.isAssignableFrom(ArrayList.class) && value instanceof Collection) {
            Type element = target instanceof ParameterizedType ? ((ParameterizedType) target).getActualTypeArguments()[0] : Object.class;
            List<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) value) list.add(convert(o, element));
            return list;
        }
        if (raw.isAssignableFrom(LinkedHashMap.class) && value instanceof Map) return FirebaseFirestore.copy(value);
        if (value instanceof Map) return toBean((Map<?, ?>) value, raw);
        // A String is never turned into an enum here, so an enum property fails, while Firestore
        // maps the string to the constant of that name.
        throw new RuntimeException("Could not deserialize object. Failed to convert value of type "
                + value.getClass().getName() + " to " + raw.getName());
    }
}
