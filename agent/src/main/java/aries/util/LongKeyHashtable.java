package aries.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/** A synchronized map from long to a value (null values allowed). */
public class LongKeyHashtable<V> {

    private final Map<Long, V> map = new HashMap<Long, V>();

    public synchronized V get(long key) {
        return map.get(key);
    }

    public synchronized V put(long key, V value) {
        return map.put(key, value);
    }

    public synchronized V remove(long key) {
        return map.remove(key);
    }

    public synchronized boolean containsKey(long key) {
        return map.containsKey(key);
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized boolean isEmpty() {
        return map.isEmpty();
    }

    /** A snapshot of the values. */
    public synchronized Enumeration<V> elements() {
        return Collections.enumeration(new ArrayList<V>(map.values()));
    }
}
