package aries.nio;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cuts each message into partitions of at most partitionSize bytes, so that the send queues can
 * put partitions of messages of other priorities between them. A partition is
 * [flags: 1 first, 2 last][4-byte message id][bytes]; the other side joins them by message id.
 */
public class ArrayPartitioningAdapterWithManagingSendQueue {
	static final int FIRST = 1;
	static final int LAST = 2;
	static final int HEADER = 5;

	public static <T> ByteArrayExchangingProtocol wrap(final ByteArrayExchangingProtocolUsingSendQueue<T> protocol,
			final int partitionSize, final SendQueueManagerFactory<T> sendQueueManagerFactory) {
		return new ByteArrayExchangingProtocol() {
			public ConnectionHandler handleNewConnection(final ConnectionHandle connection) {
				final SendQueueManager<T> queues = sendQueueManagerFactory.create();
				final Map<Integer, ByteArrayOutputStream> receiving = new HashMap<Integer, ByteArrayOutputStream>();
				final ByteArrayExchangingProtocolUsingSendQueue.ReceiveHandler inner = protocol.handleNewConnection(connection,
						new ByteArrayExchangingProtocolUsingSendQueue.SendTarget<T>() {
							private int nextMessageId = 0;

							public boolean enque(T priority, byte[] message) {
								boolean queued;
								synchronized (queues) {
									queued = queues.enque(priority, partition(nextMessageId++, message, partitionSize));
								}
								if (queued) {
									connection.wakeUpSender();
								}
								return queued;
							}
						});
				return new ConnectionHandler() {
					public void handleReceived(byte[] buffer, int offset, int length) {
						if (length < HEADER) {
							connection.requestToClose("Invalid partition of " + length + " bytes");
							return;
						}
						int flags = buffer[offset];
						Integer messageId = Integer.valueOf(((buffer[offset + 1] & 0xff) << 24) | ((buffer[offset + 2] & 0xff) << 16)
								| ((buffer[offset + 3] & 0xff) << 8) | (buffer[offset + 4] & 0xff));
						ByteArrayOutputStream message = (flags & FIRST) != 0
								? new ByteArrayOutputStream(length - HEADER) : receiving.remove(messageId);
						if (message == null) {
							connection.requestToClose("Partition of unknown message " + messageId);
							return;
						}
						message.write(buffer, offset + HEADER, length - HEADER);
						if ((flags & LAST) != 0) {
							inner.handleReceived(message.toByteArray());
						} else {
							receiving.put(messageId, message);
						}
					}

					public byte[] pollToSendOrNull() {
						synchronized (queues) {
							return queues.pollOrNull();
						}
					}

					public void handleClosed() {
						receiving.clear();
						inner.handleClosed();
					}
				};
			}
		};
	}

	static List<byte[]> partition(int messageId, byte[] message, int partitionSize) {
		List<byte[]> partitions = new ArrayList<byte[]>(message.length / partitionSize + 1);
		int offset = 0;
		do {
			int size = Math.min(partitionSize, message.length - offset);
			byte[] partition = new byte[HEADER + size];
			partition[0] = (byte) ((offset == 0 ? FIRST : 0) | (offset + size == message.length ? LAST : 0));
			partition[1] = (byte) (messageId >>> 24);
			partition[2] = (byte) (messageId >>> 16);
			partition[3] = (byte) (messageId >>> 8);
			partition[4] = (byte) messageId;
			System.arraycopy(message, offset, partition, HEADER, size);
			partitions.add(partition);
			offset += size;
		} while (offset < message.length);
		return partitions;
	}
}
