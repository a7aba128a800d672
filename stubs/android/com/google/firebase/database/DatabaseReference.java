// Stand-in for com.google.firebase:firebase-database, which no registry serves: a path in an
// in-process store (path -> value, shared by the whole process); setValue writes at the path,
// null removes it, and getStoredValue reads it back.
package com.google.firebase.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DatabaseReference {

    private static final Map<String, Object> VALORES = new ConcurrentHashMap<>();

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path + "/" + pathString);
    }

    public void setValue(Object value) {
        if (value == null) {
            VALORES.remove(path);
        } else {
            VALORES.put(path, value);
        }
    }

    /** The value last written at the path ("a/b/c"), or null. */
    public static Object getStoredValue(String path) {
        return VALORES.get(path);
    }
}
