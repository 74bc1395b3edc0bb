// Stand-in for the Firebase Realtime Database (not served here): the data read at one place.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String mKey;
    private final Object mValue;

    DataSnapshot(String key, Object value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mValue instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) mValue).entrySet()) {
                children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    /**
     * A leaf of that type as it is; a node as a new object whose fields are filled by their names.
     */
    public <T> T getValue(Class<T> valueType) {
        if (mValue == null || valueType.isInstance(mValue)) {
            return valueType.cast(mValue);
        }
        if (!(mValue instanceof Map)) {
            throw new DatabaseException("Can't convert " + mValue + " to " + valueType.getName());
        }
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            Map<?, ?> node = (Map<?, ?>) mValue;
            // Sets every non-static field by name, private ones too, and converts no types, unlike
            // Firebase, which goes through public fields and setters and converts numbers.
            for (Field field : valueType.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && node.containsKey(field.getName())) {
                    field.setAccessible(true);
                    field.set(object, node.get(field.getName()));
                }
            }
            return object;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new DatabaseException("Can't convert to " + valueType.getName() + ": " + e);
        }
    }
}
