package aries.nio;

import aries.util.ElapsedTimeCalculator;
import aries.util.ManagedScheduler;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Closes the connection with the given reason when nothing has been received for longer than the
 * provider's time-out; checks every checkPeriod milliseconds.
 */
public class ForceDisconnectingDecorator {
	public static ByteArrayExchangingProtocol wrap(final ByteArrayExchangingProtocol protocol,
			final TimeoutProvider timeoutProvider, final int checkPeriod,
			final ManagedScheduler scheduler, final Executor executor,
			final ElapsedTimeCalculator elapsedTimeCalculator, final String reason) {
		return new ByteArrayExchangingProtocol() {
			public ConnectionHandler handleNewConnection(final ConnectionHandle connection) {
				final ConnectionHandler inner = protocol.handleNewConnection(connection);
				final AtomicLong lastReceived = new AtomicLong(elapsedTimeCalculator.getElapsedTime());
				scheduler.schedule(checkPeriod, executor, new Runnable() {
					public void run() {
						if (!connection.isConnected()) {
							return;
						}
						scheduler.schedule(checkPeriod, executor, this);
						long timeout = timeoutProvider.getTimeout();
						if (timeout > 0 && elapsedTimeCalculator.getElapsedTime() - lastReceived.get() > timeout) {
							connection.requestToClose(reason);
						}
					}
				});
				return new ConnectionHandler() {
					public void handleReceived(byte[] buffer, int offset, int length) {
						lastReceived.set(elapsedTimeCalculator.getElapsedTime());
						inner.handleReceived(buffer, offset, length);
					}

					public byte[] pollToSendOrNull() {
						return inner.pollToSendOrNull();
					}

					public void handleClosed() {
						inner.handleClosed();
					}
				};
			}
		};
	}
}
