package aries.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LongKeyHashedBoundQueueIterable {

    private LongKeyHashedBoundQueueIterable() {
    }

    /** The entries of the queue from the oldest, as they are now. */
    public static Iterable<LongKeyHashedBoundQueue.Entry> create(LongKeyHashedBoundQueue queue) {
        final List<LongKeyHashedBoundQueue.Entry> entries = new ArrayList<LongKeyHashedBoundQueue.Entry>();
        synchronized (queue) {
            for (LongKeyHashedBoundQueue.Entry e = queue.getFirst(); e != null; e = e.link_next) {
                entries.add(e);
            }
        }
        return new Iterable<LongKeyHashedBoundQueue.Entry>() {
            @Override
            public Iterator<LongKeyHashedBoundQueue.Entry> iterator() {
                return entries.iterator();
            }
        };
    }
}
