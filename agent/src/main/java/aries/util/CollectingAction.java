package aries.util;

/**
 * How a {@link TimeLimitedRecentStatisticCollector} folds data D into an accumulated A, takes expired data
 * out again, and makes the statistic S of what is left.
 */
public interface CollectingAction<D, A, S> {

    A getAddedAccumulated(A current, D addedData);

    A getRemovedAccumulated(A current, D removedData);

    /** count: the number of data now accumulated (0 when none). */
    S getStatistic(A accumulated, int count);
}
