package aries.util;

import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;

/** A synchronized set of long values. */
public class LongSet {

    private final Set<Long> set;

    public LongSet() {
        this(16, 0.75f);
    }

    public LongSet(int initialCapacity, float loadFactor) {
        set = new HashSet<Long>(initialCapacity, loadFactor);
    }

    /** @return the value when it was there already, else 0 */
    public synchronized long put(long value) {
        return set.add(value) ? 0 : value;
    }

    public synchronized boolean contains(long value) {
        return set.contains(value);
    }

    public synchronized int size() {
        return set.size();
    }

    public synchronized boolean isEmpty() {
        return set.isEmpty();
    }

    /** A snapshot of the values. */
    public synchronized LongEnumeration elements() {
        final long[] a = new long[set.size()];
        int i = 0;
        for (Long v : set) {
            a[i++] = v;
        }
        return new LongEnumeration() {
            private int next;

            @Override
            public boolean hasMoreLong() {
                return next < a.length;
            }

            @Override
            public long nextLong() {
                if (next >= a.length) {
                    throw new NoSuchElementException();
                }
                return a[next++];
            }
        };
    }
}
