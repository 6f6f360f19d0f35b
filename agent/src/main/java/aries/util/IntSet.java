package aries.util;

import java.util.HashSet;
import java.util.Set;

/** A synchronized set of int values. */
public class IntSet {

    private final Set<Integer> set;

    public IntSet() {
        this(16, 0.75f);
    }

    public IntSet(int initialCapacity, float loadFactor) {
        set = new HashSet<Integer>(initialCapacity, loadFactor);
    }

    /** @return the value when it was there already, else 0 */
    public synchronized int put(int value) {
        return set.add(value) ? 0 : value;
    }

    public synchronized boolean contains(int value) {
        return set.contains(value);
    }

    /** The value itself when the set holds it, else 0. */
    public synchronized int getFast(int value) {
        return set.contains(value) ? value : 0;
    }

    public synchronized boolean remove(int value) {
        return set.remove(value);
    }

    public synchronized int size() {
        return set.size();
    }

    public synchronized boolean isEmpty() {
        return set.isEmpty();
    }

    public synchronized void clear() {
        set.clear();
    }

    public synchronized int[] toArray() {
        int[] a = new int[set.size()];
        int i = 0;
        for (Integer v : set) {
            a[i++] = v;
        }
        return a;
    }

    /** A snapshot of the values. */
    public IntEnumeration elements() {
        int[] a = toArray();
        return enumerate(a);
    }

    static IntEnumeration enumerate(final int[] values) {
        return new IntEnumeration() {
            private int next;

            @Override
            public boolean hasMoreInt() {
                return next < values.length;
            }

            @Override
            public int nextInt() {
                if (next >= values.length) {
                    throw new java.util.NoSuchElementException();
                }
                return values[next++];
            }
        };
    }
}
