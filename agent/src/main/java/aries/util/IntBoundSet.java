package aries.util;

import java.util.Iterator;
import java.util.LinkedHashSet;

/** A synchronized set of at most maxSize ints; adding to a full set drops the oldest value. */
public class IntBoundSet {

    private final int maxSize;
    private final LinkedHashSet<Integer> set = new LinkedHashSet<Integer>();

    public IntBoundSet(int maxSize) {
        this.maxSize = Math.max(1, maxSize);
    }

    /** @return the value when it was there already, else 0 */
    public synchronized int put(int value) {
        if (!set.add(value)) {
            return value;
        }
        if (set.size() > maxSize) {
            Iterator<Integer> it = set.iterator();
            it.next();
            it.remove();
        }
        return 0;
    }

    public synchronized boolean contains(int value) {
        return set.contains(value);
    }

    public synchronized int size() {
        return set.size();
    }

    public synchronized void clear() {
        set.clear();
    }
}
