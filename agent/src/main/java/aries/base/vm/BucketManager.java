/*
 * Tracks objects registered through addCollection, addSocket and addFile in two tiers per kind.
 * New entries go into a fixed-size young array keyed by identity hash code. gc() first prunes dead
 * entries from the matching old linked list, then moves the live young entries into it and empties
 * the young array. findCollectionOrNull searches the young tier, then the old one. The class also
 * holds per-kind counters that TraceInfo subclasses use for their keys.
 */
package aries.base.vm;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;

import java.util.concurrent.atomic.AtomicLong;

public class BucketManager {

    /**
     * Old-bucket capacities are read from config once, when the class is initialized.
     */
    public final static BucketOld COLLECTION_OLD_BUCKET = new BucketOld(
            ConfigCache.getInt("max_bucket_size_of_collection"));

    public final static BucketOld SOCKET_OLD_BUCKET = new BucketOld(
            ConfigCache.getInt("max_bucket_size_of_socket"));

    public final static BucketOld FILE_OLD_BUCKET = new BucketOld(
            ConfigCache.getInt("max_bucket_size_of_file"));

    /**
     * Each young bucket holds 500 entries. Adds beyond that are dropped until the next gc empties
     * it.
     */
    private final static BucketYoung COLLECTION_YOUNG_BUCKET = new BucketYoung(500);

    private final static BucketYoung SOCKET_YOUNG_BUCKET = new BucketYoung(500);

    private final static BucketYoung FILE_YOUNG_BUCKET = new BucketYoung(500);

    private final static AtomicLong keyCollection = new AtomicLong(0);

    private final static AtomicLong keyFile = new AtomicLong(0);

    private final static AtomicLong keySocket = new AtomicLong(0);

    private final static AtomicLong keyMethodStack = new AtomicLong(0);

    /**
     * Every 30 seconds gc runs a full pass, which prunes old buckets even when no new entries
     * arrived.
     */
    private static long fullGcIntervalMs = 30 * 1000L;

    private static long lastFullGc = System.currentTimeMillis();

    private BucketManager() {
    }

    public static TraceInfoCollection findCollectionOrNull(final Object target) {
        try {
            // Matching is by the identity hash code recorded at add time. A dead old entry's
            // target is null, which hashes to 0.
            int targetKey = System.identityHashCode(target);
            TraceInfoCollection result = (TraceInfoCollection) COLLECTION_YOUNG_BUCKET.find(targetKey);
            if (result != null) {
                return result;
            }
            result = (TraceInfoCollection) COLLECTION_OLD_BUCKET.getFirst();
            int oldBucketSize = COLLECTION_OLD_BUCKET.size();
            int loop = 0;
            while (result != null) {
                // The walk is capped at the size read before it starts, so it stays bounded even
                // if the chain changes during the walk.
                if (oldBucketSize <= loop) {
                    break;
                }
                if (System.identityHashCode(result.inner.get()) == targetKey) {
                    return result;
                }
                result = (TraceInfoCollection) result.next;
                loop++;
            }
            return null;
        } catch (final Exception e) {
            Logger.info("I001", e);
            return null;
        }
    }

    /**
     * Returns the new entry even when the young bucket was full and did not store it.
     */
    public static TraceInfoCollection addCollection(Object target) {
        return (TraceInfoCollection) COLLECTION_YOUNG_BUCKET.add(System.identityHashCode(target),
                new TraceInfoCollection(target));
    }

    public static TraceInfoSocket addSocket(final Object socket) {
        return (TraceInfoSocket) SOCKET_YOUNG_BUCKET.add(System.identityHashCode(socket),
                new TraceInfoSocket(socket));
    }

    public static TraceInfoFile addFile(final Object file, final String name,
                                        final String usingApplicationName) {
        return (TraceInfoFile) FILE_YOUNG_BUCKET.add(System.identityHashCode(file),
                new TraceInfoFile(file, name, usingApplicationName));
    }

    public static void gc() {
        boolean isFullGc = false;
        long now = System.currentTimeMillis();
        if (now - lastFullGc > fullGcIntervalMs) {
            isFullGc = true;
            lastFullGc = now;
        }
        gc(COLLECTION_YOUNG_BUCKET, COLLECTION_OLD_BUCKET, isFullGc);
        gc(SOCKET_YOUNG_BUCKET, SOCKET_OLD_BUCKET, isFullGc);
        gc(FILE_YOUNG_BUCKET, FILE_OLD_BUCKET, isFullGc);
    }

    private static void gc(final BucketYoung young, final BucketOld old, boolean isFullGc) {
        try {
            // Skips the pass when nothing new arrived and it is not a full pass. Otherwise live
            // young entries are appended until the old max is reached and the rest are dropped.
            // For example, with 3 live young entries and room for 2 in old, the third is lost.
            if (young.isEmpty() && !isFullGc) {
                return;
            }
            old.clear();
            int size = young.size();
            for (int i = 0; i < size; i++) {
                TraceInfo info = young.get(i);
                if (info != null && info.isAlive()) {
                    old.add(info);
                }
            }
            young.clear();
        } catch (final Exception e) {
            Logger.info("I001", e);
        }
    }

    /**
     * Each counter starts at 0 and increments before returning, so the first key is 1. Keys are
     * unique only within one kind.
     */
    static long getCollectionKey() {
        return keyCollection.incrementAndGet();
    }

    static long getFileKey() {
        return keyFile.incrementAndGet();
    }

    static long getSocketKey() {
        return keySocket.incrementAndGet();
    }

    static long getMethodStack() {
        return keyMethodStack.incrementAndGet();
    }

}
