package aries.util;

/**
 * Values keyed by a thread (or any object) through its hash code, so that a value can also be found by the
 * hash alone, as a thread's hash is recorded elsewhere.
 */
public class ThreadKeyHashtable extends IntKeyHashtable<Object> {

    public ThreadKeyHashtable(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public Object get(Object key) {
        return get(key.hashCode());
    }

    public Object put(Object key, Object value) {
        return put(key.hashCode(), value);
    }

    public Object remove(Object key) {
        return remove(key.hashCode());
    }

    public boolean containsKey(Object key) {
        return containsKey(key.hashCode());
    }
}
