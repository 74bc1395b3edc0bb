// Stand-in for the Firebase Realtime Database (not served here): a path in the database.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(mDatabase, join(mPath, path));
    }

    /**
     * Writes each value under its child path, replacing that child; other children stay.
     */
    public void updateChildren(Map<String, Object> update) {
        mDatabase.update(mPath, update);
    }

    static List<String> join(List<String> parent, String path) {
        List<String> joined = new ArrayList<>(parent);
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                joined.add(key);
            }
        }
        return Collections.unmodifiableList(joined);
    }
}
