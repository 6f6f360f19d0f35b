package aries.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A synchronized map that also keeps its values in insertion order, to be read by index. */
public class HashedVector {

    private final Map<Object, Integer> indexes;
    private final List<Object> values = new ArrayList<Object>();

    public HashedVector() {
        this(16, 0.75f);
    }

    public HashedVector(int initialCapacity, float loadFactor) {
        indexes = new HashMap<Object, Integer>(initialCapacity, loadFactor);
    }

    /** Adds at the end, or replaces the value of the key in its place. */
    public synchronized Object put(Object key, Object value) {
        Integer i = indexes.get(key);
        if (i != null) {
            return values.set(i, value);
        }
        indexes.put(key, values.size());
        values.add(value);
        return null;
    }

    public synchronized Object get(Object key) {
        Integer i = indexes.get(key);
        return i == null ? null : values.get(i);
    }

    public synchronized Object get(int index) {
        return values.get(index);
    }

    public synchronized boolean containsKey(Object key) {
        return indexes.containsKey(key);
    }

    public synchronized int size() {
        return values.size();
    }

    public synchronized boolean isEmpty() {
        return values.isEmpty();
    }
}
