package aries.nio;

public interface SendQueueManagerFactory<T> {
	/**
	 * A new, empty manager for one connection.
	 */
	SendQueueManager<T> create();
}
