package aries.base.config;

import aries.util.StringCompare;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A priority group of the priority-limited concurrency (PLC): the services whose names match one of its
 * patterns ('*' wildcards) may run at most maxCount at once. Written as "maxCount:pattern|pattern...".
 */
public class PLCObject {
	private final int maxCount;
	private final StringCompare[] patterns;
	private final AtomicInteger current = new AtomicInteger();

	PLCObject(int maxCount, String[] patterns) {
		this.maxCount = maxCount;
		this.patterns = new StringCompare[patterns.length];
		for (int i = 0; i < patterns.length; i++) {
			this.patterns[i] = new StringCompare(patterns[i].trim());
		}
	}

	static PLCObject parseOrNull(String text) {
		int colon = text.indexOf(':');
		if (colon < 1) {
			return null;
		}
		try {
			int max = Integer.parseInt(text.substring(0, colon).trim());
			String patterns = text.substring(colon + 1).trim();
			return patterns.length() == 0 ? null : new PLCObject(max, patterns.split("\\|"));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public boolean match(String serviceName) {
		if (serviceName == null) {
			return false;
		}
		for (StringCompare pattern : patterns) {
			if (pattern.include(serviceName)) {
				return true;
			}
		}
		return false;
	}

	/** Counts one more running service of the group; false when that goes over the group's limit. */
	public boolean validateLimit() {
		return current.incrementAndGet() <= maxCount;
	}

	/** The service counted by validateLimit ended. */
	public void release() {
		if (current.decrementAndGet() < 0) {
			current.set(0);
		}
	}

	public int getMaxCount() {
		return maxCount;
	}

	public int getCurrentMatchCount() {
		return current.get();
	}
}
