package aries.nio;

import java.util.ArrayDeque;
import java.util.List;

/**
 * One unbounded queue for each priority; the queues take turns, one partition at a time.
 */
public class FairDistributeSendQueueManagerFactory implements SendQueueManagerFactory<FairPriority> {
	public static final FairDistributeSendQueueManagerFactory INSTANCE = new FairDistributeSendQueueManagerFactory();

	private FairDistributeSendQueueManagerFactory() {
	}

	public SendQueueManager<FairPriority> create() {
		return new SendQueueManager<FairPriority>() {
			@SuppressWarnings("unchecked")
			private final ArrayDeque<byte[]>[] queues = new ArrayDeque[FairPriority.values().length];
			private int next = 0;

			public boolean enque(FairPriority priority, List<byte[]> partitions) {
				if (queues[priority.ordinal()] == null) {
					queues[priority.ordinal()] = new ArrayDeque<byte[]>();
				}
				queues[priority.ordinal()].addAll(partitions);
				return true;
			}

			public byte[] pollOrNull() {
				for (int i = 0; i < queues.length; i++) {
					int index = (next + i) % queues.length;
					if (queues[index] != null && !queues[index].isEmpty()) {
						next = index + 1;
						return queues[index].poll();
					}
				}
				return null;
			}
		};
	}
}
