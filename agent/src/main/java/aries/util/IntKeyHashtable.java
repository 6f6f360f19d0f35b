package aries.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/** A synchronized map from int to a value (null values allowed). */
public class IntKeyHashtable<V> {

    private final Map<Integer, V> map;

    public IntKeyHashtable() {
        this(16, 0.75f);
    }

    public IntKeyHashtable(int initialCapacity, float loadFactor) {
        map = new HashMap<Integer, V>(initialCapacity, loadFactor);
    }

    public synchronized V get(int key) {
        return map.get(key);
    }

    public synchronized V put(int key, V value) {
        return map.put(key, value);
    }

    public synchronized V remove(int key) {
        return map.remove(key);
    }

    public synchronized boolean containsKey(int key) {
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
    public synchronized IntEnumeration keys() {
        final int[] keys = new int[map.size()];
        int i = 0;
        for (Integer k : map.keySet()) {
            keys[i++] = k;
        }
        return IntSet.enumerate(keys);
    }

    /** A snapshot of the values. */
    public synchronized Enumeration<V> elements() {
        return Collections.enumeration(new ArrayList<V>(map.values()));
    }

    @Override
    public synchronized String toString() {
        return map.toString();
    }
}
