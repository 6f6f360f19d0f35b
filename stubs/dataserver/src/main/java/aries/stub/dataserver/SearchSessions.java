/* Stand-in for the data server, which is not in this repository: search sessions. */
package aries.stub.dataserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The answers of the searches that the view asks for by session (create, then get the parts): the stand-in finds the
 * whole answer when the session is created and keeps it under the session's key until its one part is taken (or, for
 * a search answered part by part, until it is ended); the oldest answers not taken are dropped beyond MAX_KEPT.
 */
final class SearchSessions {
	private static final int MAX_KEPT = 200;

	private final AtomicLong keys = new AtomicLong();
	private final Map<Long, Object> kept = new LinkedHashMap<Long, Object>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<Long, Object> eldest) {
			return size() > MAX_KEPT;
		}
	};

	long open(Object answer) {
		long key = keys.incrementAndGet();
		synchronized (kept) {
			kept.put(key, answer);
		}
		return key;
	}

	/** The answer kept under the key, left kept as the newest (a search answered part by part); null when none. */
	@SuppressWarnings("unchecked")
	<T> T get(long key) {
		synchronized (kept) {
			Object answer = kept.remove(key);
			if (answer != null) {
				kept.put(key, answer);
			}
			return (T) answer;
		}
	}

	/** The answer kept under the key, taken away; the given one when none is kept (unknown or already taken). */
	@SuppressWarnings("unchecked")
	<T> T take(long key, T none) {
		synchronized (kept) {
			Object answer = kept.remove(key);
			return answer == null ? none : (T) answer;
		}
	}
}
