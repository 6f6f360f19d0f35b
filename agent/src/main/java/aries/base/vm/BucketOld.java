/*
 * Holds a bounded singly linked list of TraceInfo chained through their next fields. add appends
 * at the tail until max is reached, and clear() unlinks entries whose target has been collected.
 * The class has no locking.
 */
package aries.base.vm;

import aries.base.log.Logger;

public class BucketOld {

    private TraceInfo head;

    private TraceInfo tail;

    private int size = 0;

    private final int max;

    BucketOld(int max) {
        this.max = max;
    }

    public int size() {
        return size;
    }

    /**
     * Unlinks dead entries and fixes head and tail, keeping the order of the survivors. With size
     * n, the walk allows n+1 steps. Going past that means the chain is longer than the recorded
     * size or loops back on itself, so the whole bucket is reset.
     */
    public void clear() {
        TraceInfo pre = null;
        TraceInfo cur = this.head;
        int loop = 0;
        int sizeForLoop = size;
        while (cur != null) {
            if (loop > sizeForLoop) {
                initializeBucketOnInvalidLooping();
                Logger.debug("I001",
                        "BucketOld reinitialized due to over looping than bucket size " + sizeForLoop, 10000);
                break;
            }
            if (cur.isAlive() == false) {
                // A dead entry at the head moves head forward. If it was also the tail, it was the
                // only node, and the list becomes empty.
                if (pre == null) {
                    if (cur == tail) {
                        this.tail = null;
                        this.head = null;
                        cur = null;
                    } else {
                        this.head = cur.next;
                        cur = cur.next;
                    }
                } else {
                    if (cur == tail) {
                        this.tail = pre;
                        cur = null;
                        pre.next = null;
                    } else {
                        cur = cur.next;
                        pre.next = cur;
                    }
                }
                this.size--;
            } else {
                pre = cur;
                cur = cur.next;
            }
            loop++;
        }
    }

    private void initializeBucketOnInvalidLooping() {
        this.head = null;
        this.tail = null;
        this.size = 0;
    }

    /**
     * Resetting next stops a moved entry from bringing its old chain along. Once the bucket is
     * full, new entries are silently ignored.
     */
    public void add(TraceInfo info) {
        if (this.size < this.max) {
            info.next = null;
            if (this.head == null) {
                this.tail = info;
                this.head = info;
            } else {
                this.tail.next = info;
                this.tail = info;
            }
            this.size++;
        }
    }

    public TraceInfo getFirst() {
        return this.head;
    }

}
