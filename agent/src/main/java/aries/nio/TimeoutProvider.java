package aries.nio;

public interface TimeoutProvider {
	/**
	 * In milliseconds; 0 or less: no time-out.
	 */
	long getTimeout();
}
