/* Stand-in for the data server, which is not in this repository: the metrics' values of past minutes. */
package aries.stub.dataserver;

import java.util.Map;
import java.util.NavigableMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/** The value of each minute of each store key, as the statistics computed it when the minute closed. */
final class MinuteValues {
	private static final long MINUTE = 60000L;

	private final Map<Long, NavigableMap<Long, Double>> byKey = new ConcurrentHashMap<>();

	/** Keeps the values of the minutes from "from" (a minute's start) but where none (-1). */
	void keep(long storeKey, long from, double[] values) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] != -1) {
				byKey.computeIfAbsent(storeKey, key -> new ConcurrentSkipListMap<>()).put(from + i * MINUTE, values[i]);
			}
		}
	}

	/** Sets the values kept of the minutes from "from" (a minute's start) over the given ones. */
	void read(long storeKey, long from, double[] values) {
		for (Map.Entry<Long, Double> kept : byKey.getOrDefault(storeKey, new ConcurrentSkipListMap<>())
				.subMap(from, from + values.length * MINUTE).entrySet()) {
			values[(int) ((kept.getKey() - from) / MINUTE)] = kept.getValue();
		}
	}

	/** Forgets the minutes from "from" to "to" (exclusive). */
	void forget(long from, long to) {
		for (NavigableMap<Long, Double> minutes : byKey.values()) {
			minutes.subMap(from, to).clear();
		}
	}
}
