package aries.nio;

import java.util.List;

/**
 * The send queues of one connection: decides which partition goes out next. Called under the
 * connection's lock, so it needs no locking of its own.
 */
public interface SendQueueManager<T> {
	/**
	 * Queues all partitions of one message, in order, or none of them.
	 *
	 * @return false when the message is refused (it is then lost)
	 */
	boolean enque(T priority, List<byte[]> partitions);

	byte[] pollOrNull();
}
