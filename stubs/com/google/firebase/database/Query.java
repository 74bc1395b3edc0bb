// Stand-in for the Firebase Realtime Database (not served here): a place in the database, with the
// children from a key on.
package com.google.firebase.database;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    /**
     * Keys that are 32-bit integers come first, ordered as numbers; the others follow as strings.
     */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            } else if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    final FirebaseDatabase mDatabase;
    final List<String> mPath;
    private final String mStartAt;

    Query(FirebaseDatabase database, List<String> path, String startAt) {
        mDatabase = database;
        mPath = path;
        mStartAt = startAt;
    }

    /**
     * Changes nothing, as children here are always ordered and filtered by key; in Firebase,
     * without orderByKey, startAt applies to priorities instead.
     */
    public Query orderByKey() {
        return new Query(mDatabase, mPath, mStartAt);
    }

    public Query startAt(String key) {
        return new Query(mDatabase, mPath, key);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        mDatabase.addListener(this, listener);
        return listener;
    }

    DataSnapshot snapshot(Object value) {
        String key = mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
        if (mStartAt != null && value instanceof Map) {
            Map<String, Object> from = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                if (KEY_ORDER.compare((String) child.getKey(), mStartAt) >= 0) {
                    from.put((String) child.getKey(), child.getValue());
                }
            }
            value = from;
        }
        return new DataSnapshot(key, value);
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
