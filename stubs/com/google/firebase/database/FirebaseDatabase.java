// Stand-in for the Firebase Realtime Database (not served here): one small working database held in
// memory by this process. Listeners are called on the main thread with the current data, and again
// after every change under the place that they listen to.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds all data in this process's memory, with nothing persisted or synced, and never calls
 * onCancelled, unlike Firebase, which syncs with its server.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase sInstance;

    private final Map<String, Object> mRoot = new TreeMap<>(Query.KEY_ORDER);
    private final List<Registration> mRegistrations = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /**
     * A copy of the data at path: a map for a node with children, the value for a leaf, or null.
     */
    synchronized Object read(List<String> path) {
        Object node = mRoot;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    /**
     * Writes each value at its path below parent, replacing what stood there (null removes it).
     */
    synchronized void update(List<String> parent, Map<String, Object> values) {
        List<List<String>> changed = new ArrayList<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            List<String> path = DatabaseReference.join(parent, entry.getKey());
            Map<String, Object> node = mRoot;
            for (String key : path.subList(0, path.size() - 1)) {
                Object child = node.get(key);
                if (!(child instanceof Map)) {
                    child = new TreeMap<String, Object>(Query.KEY_ORDER);
                    node.put(key, child);
                }
                node = asNode(child);
            }
            String last = path.get(path.size() - 1);
            if (entry.getValue() == null) {
                node.remove(last);
            } else {
                node.put(last, copy(entry.getValue()));
            }
            changed.add(path);
        }
        // Every listener whose path lies above or below a written path is called again even if its
        // data didn't change, while Firebase calls onDataChange only when the watched data
        // changes.
        for (Registration registration : mRegistrations) {
            for (List<String> path : changed) {
                if (isPrefix(registration.mQuery.mPath, path) || isPrefix(path, registration.mQuery.mPath)) {
                    dispatch(registration);
                    break;
                }
            }
        }
    }

    synchronized void addListener(Query query, ValueEventListener listener) {
        Registration registration = new Registration(query, listener);
        mRegistrations.add(registration);
        dispatch(registration);
    }

    private void dispatch(final Registration registration) {
        final DataSnapshot snapshot = registration.mQuery.snapshot(read(registration.mQuery.mPath));
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                registration.mListener.onDataChange(snapshot);
            }
        });
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && prefix.equals(path.subList(0, prefix.size()));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asNode(Object value) {
        return (Map<String, Object>) value;
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> node = new TreeMap<>(Query.KEY_ORDER);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            if (entry.getValue() != null) {
                node.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            }
        }
        return node;
    }

    private static class Registration {
        final Query mQuery;
        final ValueEventListener mListener;

        Registration(Query query, ValueEventListener listener) {
            mQuery = query;
            mListener = listener;
        }
    }
}
