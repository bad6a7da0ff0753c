// Stand-in for the Firebase Realtime Database SDK (firebase-database is not served): a location
// of FirebaseDatabase's tree with an order, a start and a limit. Each listener compares what the
// query sees with what it was last told, on the main thread, after it is added and after every
// write, and is told only the difference.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Query {

    final String path;
    private final boolean byValue;
    private final Double start;
    private final int limit;
    private final boolean fromLast;

    Query(String path, boolean byValue, Double start, int limit, boolean fromLast) {
        this.path = path;
        this.byValue = byValue;
        this.start = start;
        this.limit = limit;
        this.fromLast = fromLast;
    }

    public Query orderByValue() {
        return new Query(path, true, start, limit, fromLast);
    }

    /**
     * startAt always compares each child's value with the bound here, whatever the ordering, while
     * in the real SDK the bound follows the query's ordering, which is priority unless an orderBy
     * call sets another.
     */
    public Query startAt(double value) {
        return new Query(path, byValue, value, limit, fromLast);
    }

    /**
     * A limit of zero or less means no limit here, and a second limit or orderBy call just
     * replaces the first; the real SDK throws IllegalArgumentException for each of these.
     */
    public Query limitToFirst(int limit) {
        return new Query(path, byValue, start, limit, false);
    }

    public Query limitToLast(int limit) {
        return new Query(path, byValue, start, limit, true);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listen(listener, false, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        return listen(listener, false, false);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        return listen(listener, true, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        remove(listener, false);
    }

    public void removeEventListener(ChildEventListener listener) {
        remove(listener, true);
    }

    private <L> L listen(L listener, boolean child, boolean once) {
        Registration r = new Registration(listener, child, once);
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        synchronized (db) {
            db.registrations.add(r);
        }
        FirebaseDatabase.post(r);
        return listener;
    }

    private void remove(Object listener, boolean child) {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        synchronized (db) {
            db.registrations.removeIf(r -> r.listener == listener && r.child == child);
        }
    }

    /** The node's children in query order: by value if asked (null, false, true, numbers, strings, objects), then by key. */
    private Map<String, Object> view(Object node) {
        Map<String, Object> view = new LinkedHashMap<>();
        if (!(node instanceof Map)) return view;
        Map<?, ?> children = (Map<?, ?>) node;
        List<String> keys = new ArrayList<>();
        for (Object k : children.keySet()) {
            if (start == null || compareValues(children.get(k), start) >= 0) keys.add((String) k);
        }
        // Without orderByValue, children sort by key alone, whereas the real SDK's default order
        // puts children with priorities first.
        keys.sort((a, b) -> {
            int r = byValue ? compareValues(children.get(a), children.get(b)) : 0;
            return r != 0 ? r : compareKeys(a, b);
        });
        int n = keys.size();
        if (limit > 0 && n > limit) keys = fromLast ? keys.subList(n - limit, n) : keys.subList(0, limit);
        for (String k : keys) view.put(k, children.get(k));
        return view;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? ((Boolean) v ? 2 : 1) : v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    private static int compareValues(Object a, Object b) {
        int r = Integer.compare(rank(a), rank(b));
        if (r != 0) return r;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    /** Keys that are 32-bit integers come first, in numeric order, then the others as strings. */
    private static int compareKeys(String a, String b) {
        Long x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    }

    private static Long intKey(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? (Long) n : null;
    }

    final class Registration implements Runnable {

        final Object listener;
        final boolean child;
        private final boolean once;
        private boolean told;
        private Object value;
        private Map<String, Object> children = new LinkedHashMap<>();

        Registration(Object listener, boolean child, boolean once) {
            this.listener = listener;
            this.child = child;
            this.once = once;
        }

        @Override
        public void run() {
            FirebaseDatabase db = FirebaseDatabase.getInstance();
            Object node;
            synchronized (db) {
                if (!db.registrations.contains(this)) return;
                if (once) db.registrations.remove(this);
                node = db.read(path);
            }
            Map<String, Object> now = view(node);
            DatabaseReference ref = getRef();
            if (!child) {
                Object v = start == null && limit == 0 ? node : now.isEmpty() ? null : now;
                if (told && Objects.equals(v, value)) return;
                told = true;
                value = v;
                ((ValueEventListener) listener).onDataChange(new DataSnapshot(ref, v));
                return;
            }
            ChildEventListener l = (ChildEventListener) listener;
            // list follows the listener's own list through each event, as FirebaseUI keeps it.
            List<String> list = new ArrayList<>(children.keySet());
            for (Map.Entry<String, Object> e : children.entrySet()) {
                if (now.containsKey(e.getKey())) continue;
                list.remove(e.getKey());
                l.onChildRemoved(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
            }
            Set<String> done = new HashSet<>();
            String prev = null;
            for (Map.Entry<String, Object> e : now.entrySet()) {
                String key = e.getKey();
                DataSnapshot snapshot = new DataSnapshot(ref.child(key), e.getValue());
                if (!list.contains(key)) {
                    list.add(prev == null ? 0 : list.indexOf(prev) + 1, key);
                    l.onChildAdded(snapshot, prev);
                } else if (!e.getValue().equals(children.get(key))) {
                    // It stays put if only changed children not yet reached lie between prev and it.
                    int i = list.indexOf(key) - 1;
                    while (i >= 0 && !done.contains(list.get(i)) && !now.get(list.get(i)).equals(children.get(list.get(i)))) i--;
                    if (!Objects.equals(i < 0 ? null : list.get(i), prev)) {
                        list.remove(key);
                        list.add(prev == null ? 0 : list.indexOf(prev) + 1, key);
                        l.onChildMoved(snapshot, prev);
                    }
                    l.onChildChanged(snapshot, prev);
                }
                done.add(key);
                prev = key;
            }
            children = now;
        }
    }
}
