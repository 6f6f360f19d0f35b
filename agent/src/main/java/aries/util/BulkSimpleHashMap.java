package aries.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * An int-keyed map split into bulks (segments), each locked on its own, so that threads working on
 * different keys rarely wait for each other. Null values are allowed.
 */
public class BulkSimpleHashMap {

    private final IntKeyHashtable<Object>[] bulks;

    public BulkSimpleHashMap(int bulkCount, int initialCapacityOfBulk, float loadFactor) {
        @SuppressWarnings("unchecked")
        IntKeyHashtable<Object>[] b = new IntKeyHashtable[Math.max(1, bulkCount)];
        bulks = b;
        for (int i = 0; i < bulks.length; i++) {
            bulks[i] = new IntKeyHashtable<Object>(initialCapacityOfBulk, loadFactor);
        }
    }

    private IntKeyHashtable<Object> bulk(int key) {
        return bulks[(key & 0x7FFFFFFF) % bulks.length];
    }

    public Object get(int key) {
        return bulk(key).get(key);
    }

    public Object put(int key, Object value) {
        return bulk(key).put(key, value);
    }

    public Object remove(int key) {
        return bulk(key).remove(key);
    }

    public boolean containsKey(int key) {
        return bulk(key).containsKey(key);
    }

    public int size() {
        int n = 0;
        for (IntKeyHashtable<Object> b : bulks) {
            n += b.size();
        }
        return n;
    }

    /** A snapshot of the keys, as Integer. */
    public Enumeration<Integer> keys() {
        List<Integer> list = new ArrayList<Integer>();
        for (IntKeyHashtable<Object> b : bulks) {
            for (IntEnumeration e = b.keys(); e.hasMoreInt(); ) {
                list.add(e.nextInt());
            }
        }
        return Collections.enumeration(list);
    }

    /** A snapshot of the values. */
    public Enumeration<Object> elements() {
        List<Object> list = new ArrayList<Object>();
        for (IntKeyHashtable<Object> b : bulks) {
            list.addAll(Collections.list(b.elements()));
        }
        return Collections.enumeration(list);
    }
}
