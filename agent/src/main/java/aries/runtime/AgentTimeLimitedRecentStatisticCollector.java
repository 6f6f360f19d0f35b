package aries.runtime;

import aries.util.CollectingAction;
import aries.util.TimeLimitedRecentStatisticCollectorV2;

public class AgentTimeLimitedRecentStatisticCollector {
	public static <D, A, S> TimeLimitedRecentStatisticCollectorV2<D, A, S> create(long timeLimit, A initialAccumulated, CollectingAction<D, A, S> action){
		return new TimeLimitedRecentStatisticCollectorV2<D, A, S>(timeLimit, initialAccumulated, action);
	}
}
