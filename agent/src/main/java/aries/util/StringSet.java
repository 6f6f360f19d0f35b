package aries.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/** A synchronized set of strings in insertion order; its text form is the items joined by commas. */
public class StringSet {

    private final Set<String> set;

    public StringSet() {
        this(16, 0.75f);
    }

    public StringSet(int initialCapacity, float loadFactor) {
        set = new LinkedHashSet<String>(initialCapacity, loadFactor);
    }

    public static StringSet createStraingSet(String[] values) {
        StringSet s = new StringSet();
        if (values != null) {
            for (String v : values) {
                s.put(v);
            }
        }
        return s;
    }

    /** @return the value when it was there already, else null */
    public synchronized String put(String value) {
        return set.add(value) ? null : value;
    }

    public synchronized boolean contains(String value) {
        return set.contains(value);
    }

    public synchronized boolean remove(String value) {
        return set.remove(value);
    }

    /** Whether the text starts with one of the items. */
    public synchronized boolean startsWith(String text) {
        if (text == null) {
            return false;
        }
        for (String prefix : set) {
            if (prefix != null && text.startsWith(prefix)) {
                return true;
            }
        }
        return false;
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

    public synchronized String[] toStrings() {
        return set.toArray(new String[0]);
    }

    /** A snapshot of the items. */
    public synchronized Enumeration<String> elements() {
        return Collections.enumeration(new ArrayList<String>(set));
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        for (String s : set) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(s);
        }
        return sb.toString();
    }
}
