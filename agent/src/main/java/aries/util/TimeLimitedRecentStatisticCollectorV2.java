package aries.util;

/**
 * {@link TimeLimitedRecentStatisticCollector} on the clock of an {@link ElapsedTimeCalculator}: data come
 * with the {@link Mark} of their time.
 */
public class TimeLimitedRecentStatisticCollectorV2<D, A, S> extends TimeLimitedRecentStatisticCollector<D, A, S> {

    private volatile Mark lastMark;

    public TimeLimitedRecentStatisticCollectorV2(long timeLimit, A initialAccumulated, CollectingAction<D, A, S> action) {
        super(timeLimit, initialAccumulated, action);
    }

    public void add(D data, Mark mark) {
        lastMark = mark;
        addAt(data, mark.elapsedMillis);
    }

    @Override
    protected long now() {
        Mark m = lastMark;
        return m == null ? 0 : m.elapsedMillis + m.getDuration();
    }
}
