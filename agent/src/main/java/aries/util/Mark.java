package aries.util;

/** A point in time of an {@link ElapsedTimeCalculator}. */
public class Mark {

    private final ElapsedTimeCalculator calculator;
    public final long elapsedMillis;

    public Mark(ElapsedTimeCalculator calculator, long elapsedMillis) {
        this.calculator = calculator;
        this.elapsedMillis = elapsedMillis;
    }

    /** Milliseconds from this mark to now. */
    public long getDuration() {
        return calculator.getElapsedTime() - elapsedMillis;
    }
}
