package com.aries.data;

import aries.util.CollectingAction;
import aries.util.TimeLimitedRecentStatisticCollector;
import aries.util.TimeLimitedRecentStatisticCollectorV2;

/** Statistic collectors of the view server's own state over its last timeLimit milliseconds. */
public class ServerTimeLimitedRecentStatisticCollector {

	public static <D, A, S> TimeLimitedRecentStatisticCollector<D, A, S> create(long timeLimit, A initialAccumulated,
			CollectingAction<D, A, S> action) {
		return new TimeLimitedRecentStatisticCollector<D, A, S>(timeLimit, initialAccumulated, action);
	}

	public static <D, A, S> TimeLimitedRecentStatisticCollectorV2<D, A, S> createV2(long timeLimit, A initialAccumulated,
			CollectingAction<D, A, S> action) {
		return new TimeLimitedRecentStatisticCollectorV2<D, A, S>(timeLimit, initialAccumulated, action);
	}
}
