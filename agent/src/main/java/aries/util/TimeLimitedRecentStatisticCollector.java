package aries.util;

import java.util.ArrayDeque;

/**
 * A statistic over the data added during the last timeLimit milliseconds (wall clock): each datum is folded in
 * when added and taken out again when it grows older than the limit.
 */
public class TimeLimitedRecentStatisticCollector<D, A, S> {

    private final long timeLimit;
    private final CollectingAction<D, A, S> action;
    private final ArrayDeque<Object[]> entries = new ArrayDeque<Object[]>();
    private A accumulated;

    public TimeLimitedRecentStatisticCollector(long timeLimit, A initialAccumulated, CollectingAction<D, A, S> action) {
        this.timeLimit = timeLimit;
        this.accumulated = initialAccumulated;
        this.action = action;
    }

    /** The current time on the clock of the collector. */
    protected long now() {
        return System.currentTimeMillis();
    }

    public void add(D data) {
        addAt(data, now());
    }

    protected synchronized void addAt(D data, long time) {
        entries.addLast(new Object[]{time, data});
        accumulated = action.getAddedAccumulated(accumulated, data);
        expire(time);
    }

    @SuppressWarnings("unchecked")
    private void expire(long now) {
        while (!entries.isEmpty() && (Long) entries.peekFirst()[0] < now - timeLimit) {
            accumulated = action.getRemovedAccumulated(accumulated, (D) entries.pollFirst()[1]);
        }
    }

    public synchronized S getStatistic() {
        expire(now());
        return action.getStatistic(accumulated, entries.size());
    }
}
