// Stand-in for the Firebase Realtime Database SDK (firebase-database is not served): a path in
// FirebaseDatabase's in-memory tree ("" is the root).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    private static long lastPushId;

    DatabaseReference(String path) {
        super(path, false, null, 0, false);
    }

    public DatabaseReference child(String pathString) {
        StringBuilder b = new StringBuilder(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) b.append(b.length() == 0 ? "" : "/").append(key);
        }
        return new DatabaseReference(b.toString());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** A new child with a unique key; keys from later calls sort after earlier ones. */
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            lastPushId = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
            return child(String.format("-K%015x", lastPushId));
        }
    }

    public Task<Void> setValue(Object value) {
        return FirebaseDatabase.getInstance().write(Collections.singletonMap(path, FirebaseDatabase.toTree(value)));
    }

    /** Each key is a path under this reference; all are written as one change, null deleting. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            values.put(child(e.getKey()).path, FirebaseDatabase.toTree(e.getValue()));
        }
        return FirebaseDatabase.getInstance().write(values);
    }

    /** Runs doTransaction once on the current value and stores its result; onComplete follows on the main thread. */
    public void runTransaction(Transaction.Handler handler) {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        Object result = null;
        DatabaseError error = null;
        synchronized (db) {
            try {
                result = handler.doTransaction(new MutableData(db.read(path))).data.value;
                db.write(Collections.singletonMap(path, result));
            } catch (RuntimeException e) {
                error = new DatabaseError(e.toString());
            }
        }
        DatabaseError failure = error;
        DataSnapshot snapshot = failure == null ? new DataSnapshot(this, result) : null;
        FirebaseDatabase.post(() -> handler.onComplete(failure, failure == null, snapshot));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && ((DatabaseReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
