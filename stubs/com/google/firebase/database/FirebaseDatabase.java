// Stand-in for the Firebase Realtime Database SDK (firebase-database is not served): one
// in-memory JSON tree per process. Nodes are maps of String to node, leaves String, Long, Double
// or Boolean; a write copies the maps on its path, so a node once read never changes. Listeners
// and write results are called on the main thread.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    private static Application app;

    private Object root;
    final List<Query.Registration> registrations = new ArrayList<>();

    /** One per process: under Robolectric each test starts a new Application, and with it a new tree. */
    public static synchronized FirebaseDatabase getInstance() {
        // Unlike the SDK, whose getInstance keeps one instance for the default app, a new instance
        // with an empty tree is made whenever the current Application changes.
        if (instance == null || app != ActivityThread.currentApplication()) {
            app = ActivityThread.currentApplication();
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String key : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Stores each value (already a tree) at its path as one change, then tells every listener. */
    synchronized Task<Void> write(Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            root = put(root, segments(e.getKey()), 0, e.getValue());
        }
        for (Query.Registration r : registrations) post(r);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // The task completes on the next turn of the main looper; in the SDK, completion waits for
        // the server to accept the write.
        post(() -> source.setResult(null));
        return source.getTask();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private static Object put(Object node, String[] path, int i, Object value) {
        if (i == path.length) return value;
        Map<String, Object> map = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<>();
        Object child = put(map.get(path[i]), path, i + 1, value);
        if (child == null) map.remove(path[i]);
        else map.put(path[i], child);
        return map.isEmpty() ? null : map;
    }

    /** A model, map or plain value as a tree node: whole numbers as Long, empty maps as null. */
    static Object toTree(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Number) {
            double d = ((Number) o).doubleValue();
            boolean whole = !(o instanceof Double || o instanceof Float) || d == Math.rint(d) && Math.abs(d) < 1e15;
            return whole ? (Object) ((Number) o).longValue() : (Object) d;
        }
        Map<String, Object> map = new HashMap<>();
        try {
            // A List is neither a Map nor a Number, so it goes through the reflection branch,
            // where getters of java.* classes are skipped; a list therefore comes out null here,
            // while the SDK stores lists as arrays.
            if (o instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) putTree(map, (String) e.getKey(), e.getValue());
            } else {
                for (Field f : o.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class)) {
                        putTree(map, f.getName(), f.get(o));
                    }
                }
                for (Method m : o.getClass().getMethods()) {
                    // Getters of Object and of the platform (Parcelable's hidden getStability) are not the model's.
                    String n = m.getName(), owner = m.getDeclaringClass().getName();
                    int p = n.startsWith("get") ? 3 : n.startsWith("is") && m.getReturnType() == boolean.class ? 2 : 0;
                    if (p > 0 && n.length() > p && m.getParameterCount() == 0 && !Modifier.isStatic(m.getModifiers())
                            && !owner.startsWith("java.") && !owner.startsWith("android.") && !m.isAnnotationPresent(Exclude.class)) {
                        putTree(map, Character.toLowerCase(n.charAt(p)) + n.substring(p + 1), m.invoke(o));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not serialize " + o.getClass().getName() + ": " + e);
        }
        return map.isEmpty() ? null : map;
    }

    private static void putTree(Map<String, Object> map, String key, Object value) {
        Object node = toTree(value);
        if (node != null) map.put(key, node);
    }

    /** A tree node as the given type: models through their no-arg constructor, setters and public fields. */
    static Object fromTree(Object node, Type type) {
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (node == null) return null;
        if (c == Object.class && !(node instanceof Map)) return node;
        if (c == String.class) return as(node, String.class, c);
        if (c == Boolean.class || c == boolean.class) return as(node, Boolean.class, c);
        if (c == Long.class || c == long.class) return as(node, Number.class, c).longValue();
        if (c == Integer.class || c == int.class) return as(node, Number.class, c).intValue();
        if (c == Double.class || c == double.class) return as(node, Number.class, c).doubleValue();
        Map<?, ?> tree = as(node, Map.class, c);
        try {
            if (c == Object.class || Map.class.isAssignableFrom(c)) {
                Type valueType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<?, ?> e : tree.entrySet()) map.put((String) e.getKey(), fromTree(e.getValue(), valueType));
                return map;
            }
            Object o = c.getDeclaredConstructor().newInstance();
            for (Map.Entry<?, ?> e : tree.entrySet()) {
                String key = (String) e.getKey();
                Method setter = null;
                for (Method m : c.getMethods()) {
                    if (m.getName().equals("set" + Character.toUpperCase(key.charAt(0)) + key.substring(1)) && m.getParameterCount() == 1) setter = m;
                }
                if (setter != null) {
                    setter.invoke(o, fromTree(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                for (Field f : c.getFields()) {
                    if (f.getName().equals(key) && !Modifier.isStatic(f.getModifiers())) f.set(o, fromTree(e.getValue(), f.getGenericType()));
                }
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize " + c.getName() + ": " + e);
        }
    }

    private static <T> T as(Object node, Class<T> kind, Class<?> target) {
        if (!kind.isInstance(node)) {
            throw new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to " + target.getName());
        }
        return kind.cast(node);
    }
}
