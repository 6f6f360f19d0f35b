/*
 * Stores identity keys and entries in two parallel fixed-size arrays, filled in order from slot 0
 * up to pos. add and clear lock on lock. find, get and size read without locking.
 */
package aries.base.vm;

import aries.base.log.Logger;

public class BucketYoung {

    private final Object lock = new Object();

    private final int[] keys;

    private final TraceInfo[] entries;

    private int pos = 0;

    BucketYoung(int size) {
        this.keys = new int[size];
        this.entries = new TraceInfo[size];
    }

    /**
     * Scans the whole array, not just up to pos. Cleared slots hold key 0 and a null entry, so
     * searching for key 0 can return null.
     */
    public TraceInfo find(int key) {
        int max = this.keys.length;
        for (int i = 0; i < max; i++) {
            if (this.keys[i] == key) {
                return get(i);
            }
        }
        return null;
    }

    /**
     * Once pos reaches capacity, further adds are ignored but info is still returned. Any
     * exception empties the bucket.
     */
    public TraceInfo add(int key, TraceInfo info) {
        try {
            synchronized (lock) {
                if (this.pos < this.keys.length) {
                    this.keys[this.pos] = key;
                    entries[this.pos] = info;
                    this.pos++;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            clear();
        } catch (Exception e) {
            Logger.info("I001", e);
            clear();
        }
        return info;
    }

    public void clear() {
        synchronized (lock) {
            // Only the first pos slots can hold data since the last clear, so only those are
            // reset.
            for (int i = 0; i < this.pos; i++) {
                this.keys[i] = 0;
            }

            for (int i = 0; i < this.pos; i++) {
                this.entries[i] = null;
            }
            this.pos = 0;
        }
    }

    public int size() {
        return this.pos;
    }

    public boolean isEmpty() {
        return this.pos == 0;
    }

    public TraceInfo get(int pos) {
        return entries[pos];
    }
}
