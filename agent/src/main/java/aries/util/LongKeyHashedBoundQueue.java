package aries.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Values by long key, kept in insertion order, at most maxSize: putting a new key into a full queue drops the
 * oldest entry. The entries form a linked list from {@link #getFirst()} along {@link Entry#link_next}.
 */
public class LongKeyHashedBoundQueue {

    public static class Entry {
        public final long key;
        public Object value;
        public Entry link_prev;
        public Entry link_next;

        Entry(long key, Object value) {
            this.key = key;
            this.value = value;
        }
    }

    private final int maxSize;
    private final Map<Long, Entry> map = new HashMap<Long, Entry>();
    private Entry first;
    private Entry last;

    public LongKeyHashedBoundQueue(int maxSize) {
        this.maxSize = Math.max(1, maxSize);
    }

    public synchronized Object get(long key) {
        Entry e = map.get(key);
        return e == null ? null : e.value;
    }

    /** Replaces the value of a key in its place, or adds the key at the end. */
    public synchronized Object put(long key, Object value) {
        Entry e = map.get(key);
        if (e != null) {
            Object old = e.value;
            e.value = value;
            return old;
        }
        e = new Entry(key, value);
        map.put(key, e);
        e.link_prev = last;
        if (last == null) {
            first = e;
        } else {
            last.link_next = e;
        }
        last = e;
        if (map.size() > maxSize) {
            remove(first.key);
        }
        return null;
    }

    public synchronized Object remove(long key) {
        Entry e = map.remove(key);
        if (e == null) {
            return null;
        }
        if (e.link_prev == null) {
            first = e.link_next;
        } else {
            e.link_prev.link_next = e.link_next;
        }
        if (e.link_next == null) {
            last = e.link_prev;
        } else {
            e.link_next.link_prev = e.link_prev;
        }
        return e.value;
    }

    public synchronized Entry getFirst() {
        return first;
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized void clear() {
        map.clear();
        first = null;
        last = null;
    }
}
