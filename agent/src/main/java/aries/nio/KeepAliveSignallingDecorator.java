package aries.nio;

import aries.util.ManagedScheduler;

import java.util.concurrent.Executor;

/**
 * Sends an empty array when nothing else was sent during a period, and drops the empty arrays
 * the other side sends for the same purpose.
 */
public class KeepAliveSignallingDecorator {
	private static final byte[] KEEP_ALIVE = new byte[0];

	public static ByteArrayExchangingProtocol wrap(final ByteArrayExchangingProtocol protocol, final int period,
			final ManagedScheduler scheduler, final Executor executor) {
		return new ByteArrayExchangingProtocol() {
			public ConnectionHandler handleNewConnection(final ConnectionHandle connection) {
				final ConnectionHandler inner = protocol.handleNewConnection(connection);
				final KeepAliveHandler handler = new KeepAliveHandler(inner);
				scheduler.schedule(period, executor, new Runnable() {
					public void run() {
						if (!connection.isConnected()) {
							return;
						}
						scheduler.schedule(period, executor, this);
						if (handler.checkPeriodWithoutSending()) {
							connection.wakeUpSender();
						}
					}
				});
				return handler;
			}
		};
	}

	private static class KeepAliveHandler implements ConnectionHandler {
		private final ConnectionHandler inner;
		private boolean sentInPeriod = false;
		private boolean keepAliveDue = false;

		KeepAliveHandler(ConnectionHandler inner) {
			this.inner = inner;
		}

		synchronized boolean checkPeriodWithoutSending() {
			keepAliveDue = !sentInPeriod;
			sentInPeriod = false;
			return keepAliveDue;
		}

		public void handleReceived(byte[] buffer, int offset, int length) {
			if (length > 0) {
				inner.handleReceived(buffer, offset, length);
			}
		}

		public byte[] pollToSendOrNull() {
			byte[] array = inner.pollToSendOrNull();
			synchronized (this) {
				if (array != null) {
					sentInPeriod = true;
					return array;
				}
				if (keepAliveDue) {
					keepAliveDue = false;
					return KEEP_ALIVE;
				}
				return null;
			}
		}

		public void handleClosed() {
			inner.handleClosed();
		}
	}
}
