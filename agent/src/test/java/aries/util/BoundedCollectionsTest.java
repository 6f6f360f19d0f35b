package aries.util;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BoundedCollectionsTest {

    @Test
    void fullQueueDropsItsOldestEntry() {
        LongKeyHashedBoundQueue q = new LongKeyHashedBoundQueue(2);
        q.put(1, "a");
        q.put(2, "b");
        q.put(1, "a2");
        q.put(3, "c");
        assertNull(q.get(1));
        List<Long> keys = new ArrayList<Long>();
        for (LongKeyHashedBoundQueue.Entry e : LongKeyHashedBoundQueueIterable.create(q)) {
            keys.add(e.key);
        }
        assertEquals(java.util.Arrays.asList(2L, 3L), keys);
        q.remove(2);
        assertEquals(3L, q.getFirst().key);
        assertNull(q.getFirst().link_next);

        IntBoundSet s = new IntBoundSet(2);
        s.put(1);
        s.put(2);
        s.put(3);
        assertFalse(s.contains(1));
        assertTrue(s.contains(3));
    }

    @Test
    void statisticCoversOnlyTheLastTimeLimit() {
        final long[] now = {0};
        TimeLimitedRecentStatisticCollector<Integer, Integer, Double> c =
                new TimeLimitedRecentStatisticCollector<Integer, Integer, Double>(1000, 0,
                        new CollectingAction<Integer, Integer, Double>() {
                            public Integer getAddedAccumulated(Integer current, Integer added) {
                                return current + added;
                            }

                            public Integer getRemovedAccumulated(Integer current, Integer removed) {
                                return current - removed;
                            }

                            public Double getStatistic(Integer accumulated, int count) {
                                return count == 0 ? null : (double) accumulated / count;
                            }
                        }) {
                    @Override
                    protected long now() {
                        return now[0];
                    }
                };
        c.add(10);
        now[0] = 600;
        c.add(20);
        assertEquals(15.0, c.getStatistic());
        now[0] = 1500;
        assertEquals(20.0, c.getStatistic());
        now[0] = 3000;
        assertNull(c.getStatistic());
    }
}
