package com.aries.data;

import aries.nio.ByteStreamProtocol;
import aries.nio.ConnectionHandle;
import aries.nio.ConnectionHandler;
import aries.util.CollectingAction;
import aries.util.ManagedScheduler;
import aries.util.TimeLimitedRecentStatisticCollector;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

/** Counts the bytes of the view server's data server connections; the statistics are bytes per second over 10 s. */
public class TrafficMonitoringByteStreamProtocol {
	private static final long PERIOD = 10_000L;

	private static final AtomicLong SENT = new AtomicLong();
	private static final AtomicLong RECEIVED = new AtomicLong();

	private static final CollectingAction<Long, Long, Long> BYTES_PER_SECOND = new CollectingAction<Long, Long, Long>() {
		public Long getAddedAccumulated(Long current, Long added) {
			return current + added;
		}

		public Long getRemovedAccumulated(Long current, Long removed) {
			return current - removed;
		}

		public Long getStatistic(Long accumulated, int count) {
			return accumulated * 1000 / PERIOD;
		}
	};

	public static final TimeLimitedRecentStatisticCollector<Long, Long, Long> SENT_STATISTIC =
			ServerTimeLimitedRecentStatisticCollector.create(PERIOD, 0L, BYTES_PER_SECOND);
	public static final TimeLimitedRecentStatisticCollector<Long, Long, Long> RECEIVED_STATISTIC =
			ServerTimeLimitedRecentStatisticCollector.create(PERIOD, 0L, BYTES_PER_SECOND);

	public static ByteStreamProtocol wrap(final ByteStreamProtocol protocol) {
		return new ByteStreamProtocol() {
			public ConnectionHandler handleNewConnection(ConnectionHandle connection) {
				final ConnectionHandler inner = protocol.handleNewConnection(connection);
				return new ConnectionHandler() {
					public void handleReceived(byte[] buffer, int offset, int length) {
						RECEIVED.addAndGet(length);
						inner.handleReceived(buffer, offset, length);
					}

					public byte[] pollToSendOrNull() {
						byte[] bytes = inner.pollToSendOrNull();
						if (bytes != null) {
							SENT.addAndGet(bytes.length);
						}
						return bytes;
					}

					public void handleClosed() {
						inner.handleClosed();
					}
				};
			}
		};
	}

	public static void startMonitoring(ManagedScheduler scheduler, Executor executor) {
		scheduler.scheduleFinishJob(1_000, executor, new Runnable() {
			public void run() {
				SENT_STATISTIC.add(SENT.getAndSet(0));
				RECEIVED_STATISTIC.add(RECEIVED.getAndSet(0));
			}
		});
	}
}
