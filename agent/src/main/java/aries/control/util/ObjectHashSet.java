/*
 * Chained hash set whose lookups match by Matcher.matches instead of equals. put deduplicates with
 * equals and grows the table to twice its size plus one once the count reaches the threshold.
 * contains scans only the bucket of the probe's hash code.
 */
package aries.control.util;

public class ObjectHashSet {
    private static class Entry {
        int hash;
        Object key;
        Entry next;

        protected Entry(int hash, Object key, Entry next) {
            this.hash = hash;
            this.key = key;
            this.next = next;
        }
    }

    private transient Entry table[];
    private transient int count;
    private int threshold;
    /**
     * threshold is capacity times loadFactor; with the default 107 and 1.0, the 108th distinct put
     * first rehashes to 215 slots.
     */
    private final float loadFactor;

    public ObjectHashSet() {
        this(107, 1f);
    }

    public ObjectHashSet(int initialCapacity, float loadFactor) {
        // Non-positive capacities fall back to 107, so the modulo in lookups never divides by
        // zero.
        if (initialCapacity <= 0) {
            initialCapacity = 107;
        }

        this.loadFactor = loadFactor;
        table = new Entry[initialCapacity];
        threshold = (int) (initialCapacity * loadFactor);
    }

    public int size() {
        return count;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public synchronized boolean contains(Matcher object) {
        if (object != null) {
            int hash = object.hashCode();
            Entry[] tab = table;
            // Only keys in the probe's bucket are tried, so a matching key is found only if its
            // hash code lands in the same bucket as the probe's.
            int index = (hash & 0x7FFFFFFF) % tab.length;
            for (Entry e = tab[index]; e != null; e = e.next) {
                if (((Matcher) e.key).matches(object)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void rehash() {
        int oldCapacity = table.length;
        Entry[] oldHashtable = table;

        int newCapacity = oldCapacity * 2 + 1;

        Entry[] newHashtables = new Entry[newCapacity];
        threshold = (int) (newCapacity * loadFactor);
        table = newHashtables;

        // Entries are relinked rather than copied, each to the head of its new bucket, so chain
        // order may reverse.
        for (int i = oldCapacity; i-- > 0;) {
            Entry old = oldHashtable[i];

            while (old != null) {
                Entry e = old;
                old = old.next;

                int index = (e.hash & 0x7FFFFFFF) % newCapacity;
                e.next = newHashtables[index];
                newHashtables[index] = e;
            }
        }
    }

    public synchronized Object put(Object key) {
        if (key == null) {
            return null;
        }

        int hash = key.hashCode();
        Entry table[] = this.table;
        int index = (hash & 0x7FFFFFFF) % table.length;
        Entry entry = table[index];

        for (; entry != null; entry = entry.next) {
            // An equal key replaces the stored one and the old key is returned; count stays the
            // same.
            if (entry.key.equals(key)) {
                Object old = entry.key;
                entry.key = key;
                return old;
            }
        }

        if (count >= threshold) {
            rehash();

            // The local table and index must be reloaded because rehash replaced the array.
            table = this.table;
            index = (hash & 0x7FFFFFFF) % table.length;
        }

        entry = new Entry(hash, key, table[index]);
        table[index] = entry;
        count++;
        return null;
    }
}
