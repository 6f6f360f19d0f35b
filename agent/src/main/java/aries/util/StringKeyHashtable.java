package aries.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/** A synchronized map from String to a value; null keys and values are allowed. */
public class StringKeyHashtable<V> {

    private final Map<String, V> map;

    public StringKeyHashtable() {
        this(16, 0.75f);
    }

    public StringKeyHashtable(int initialCapacity, float loadFactor) {
        map = new HashMap<String, V>(initialCapacity, loadFactor);
    }

    public synchronized V get(String key) {
        return map.get(key);
    }

    public synchronized V put(String key, V value) {
        return map.put(key, value);
    }

    public synchronized V remove(String key) {
        return map.remove(key);
    }

    public synchronized boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized boolean isEmpty() {
        return map.isEmpty();
    }

    public synchronized void clear() {
        map.clear();
    }

    /** A snapshot of the keys. */
    public synchronized Enumeration<String> keys() {
        return Collections.enumeration(new ArrayList<String>(map.keySet()));
    }

    /** A snapshot of the values. */
    public synchronized Enumeration<V> elements() {
        return Collections.enumeration(new ArrayList<V>(map.values()));
    }
}
