package aries.nio;

import aries.util.ElapsedTimeCalculator;
import aries.util.ManagedScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Matches responses to requests by a request id and fails the requests whose time-out passed
 * (checked every timeoutCheckPeriod ms) or whose connection closed. Messages:
 * request [1][4-byte id][4-byte requestor's time-out][request],
 * response [2][4-byte id][response], failure [3][4-byte id][1 not available key, 2 internal
 * error, 3 invalid session status].
 */
public class ByteArrayRespondingToExchangingAdapter {
	static final byte REQUEST = 1;
	static final byte RESPONSE = 2;
	static final byte FAILURE = 3;
	static final byte NOT_AVAILABLE_KEY = 1;
	static final byte INTERNAL_ERROR = 2;
	static final byte INVALID_SESSION_STATUS = 3;

	public static <T> ByteArrayExchangingProtocolUsingSendQueue<T> wrap(final ByteArrayRespondingProtocol<T> protocol,
			final ManagedScheduler scheduler, final Executor timerJobExecutor, final T responseSendPriority,
			final ElapsedTimeCalculator elapsedTimeCalculator, final int timeoutCheckPeriod) {
		return new ByteArrayExchangingProtocolUsingSendQueue<T>() {
			public ReceiveHandler handleNewConnection(final ConnectionHandle connection, SendTarget<T> sendTarget) {
				final Exchange<T> exchange = new Exchange<T>(connection, sendTarget, responseSendPriority, elapsedTimeCalculator);
				exchange.requestHandler = protocol.handleNewConnectionAndGetRequestHandler(connection, exchange);
				scheduler.schedule(timeoutCheckPeriod, timerJobExecutor, new Runnable() {
					public void run() {
						if (connection.isConnected()) {
							scheduler.schedule(timeoutCheckPeriod, timerJobExecutor, this);
							exchange.failTimedOut();
						}
					}
				});
				return exchange;
			}
		};
	}

	private static class Pending {
		final long deadline;
		final ByteArrayRespondingProtocol.ResponseReceiveHandler responseHandler;
		final RequestFailHandler failHandler;
		final CommandFailureReceiveHandler failureHandler;

		Pending(long deadline, ByteArrayRespondingProtocol.ResponseReceiveHandler responseHandler,
				RequestFailHandler failHandler, CommandFailureReceiveHandler failureHandler) {
			this.deadline = deadline;
			this.responseHandler = responseHandler;
			this.failHandler = failHandler;
			this.failureHandler = failureHandler;
		}
	}

	private static class Exchange<T> implements ByteArrayRespondingProtocol.RequestSendTarget<T>,
			ByteArrayExchangingProtocolUsingSendQueue.ReceiveHandler {
		private final ConnectionHandle connection;
		private final ByteArrayExchangingProtocolUsingSendQueue.SendTarget<T> sendTarget;
		private final T responseSendPriority;
		private final ElapsedTimeCalculator clock;
		private final Map<Integer, Pending> pending = new HashMap<Integer, Pending>();
		private int nextRequestId = 0;
		private boolean closed = false;
		ByteArrayRespondingProtocol.RequestReceiveHandler requestHandler;

		Exchange(ConnectionHandle connection, ByteArrayExchangingProtocolUsingSendQueue.SendTarget<T> sendTarget,
				T responseSendPriority, ElapsedTimeCalculator clock) {
			this.connection = connection;
			this.sendTarget = sendTarget;
			this.responseSendPriority = responseSendPriority;
			this.clock = clock;
		}

		public void enque(T priority, byte[] request, int timeout,
				ByteArrayRespondingProtocol.ResponseReceiveHandler responseHandler,
				RequestFailHandler failHandler, CommandFailureReceiveHandler failureHandler) {
			int id;
			boolean open;
			synchronized (this) {
				id = nextRequestId++;
				open = !closed;
				if (open) {
					pending.put(Integer.valueOf(id), new Pending(timeout > 0 ? clock.getElapsedTime() + timeout : 0,
							responseHandler, failHandler, failureHandler));
				}
			}
			if (!open) {
				failHandler.handleClosed();
				return;
			}
			byte[] message = new byte[9 + request.length];
			message[0] = REQUEST;
			setInt(message, 1, id);
			setInt(message, 5, timeout);
			System.arraycopy(request, 0, message, 9, request.length);
			if (!sendTarget.enque(priority, message)) {
				Pending refused = remove(id);
				if (refused != null) {
					refused.failHandler.handleTimeOut();
				}
			}
		}

		private synchronized Pending remove(int id) {
			return pending.remove(Integer.valueOf(id));
		}

		public void handleReceived(byte[] message) {
			if (message.length < 5) {
				connection.requestToClose("Invalid message of " + message.length + " bytes");
				return;
			}
			final int id = getInt(message, 1);
			if (message[0] == REQUEST && message.length >= 9) {
				byte[] request = new byte[message.length - 9];
				System.arraycopy(message, 9, request, 0, request.length);
				requestHandler.handle(request, getInt(message, 5), new ByteArrayRespondingProtocol.ResponseSendTarget() {
					public void enque(byte[] response) {
						byte[] m = new byte[5 + response.length];
						m[0] = RESPONSE;
						setInt(m, 1, id);
						System.arraycopy(response, 0, m, 5, response.length);
						sendTarget.enque(responseSendPriority, m);
					}
				}, new CommandFailureSendTarget() {
					public void enqueNotAvailableKey() {
						sendFailure(id, NOT_AVAILABLE_KEY);
					}

					public void enqueInternalError() {
						sendFailure(id, INTERNAL_ERROR);
					}

					public void enqueInvalidSessionStatus() {
						sendFailure(id, INVALID_SESSION_STATUS);
					}
				});
			} else if (message[0] == RESPONSE) {
				Pending p = remove(id);
				if (p != null) {
					byte[] response = new byte[message.length - 5];
					System.arraycopy(message, 5, response, 0, response.length);
					p.responseHandler.handle(response);
				}
			} else if (message[0] == FAILURE && message.length == 6) {
				Pending p = remove(id);
				if (p == null) {
					return;
				}
				if (message[5] == NOT_AVAILABLE_KEY) {
					p.failureHandler.handleNotAvailableKey();
				} else if (message[5] == INVALID_SESSION_STATUS) {
					p.failureHandler.handleInvalidSessionStatus();
				} else {
					p.failureHandler.handleInternalError();
				}
			} else {
				connection.requestToClose("Invalid message kind " + message[0]);
			}
		}

		private void sendFailure(int id, byte failure) {
			byte[] m = new byte[6];
			m[0] = FAILURE;
			setInt(m, 1, id);
			m[5] = failure;
			sendTarget.enque(responseSendPriority, m);
		}

		void failTimedOut() {
			List<Pending> timedOut = new ArrayList<Pending>();
			synchronized (this) {
				long now = clock.getElapsedTime();
				for (Iterator<Pending> i = pending.values().iterator(); i.hasNext();) {
					Pending p = i.next();
					if (p.deadline != 0 && p.deadline <= now) {
						i.remove();
						timedOut.add(p);
					}
				}
			}
			for (Pending p : timedOut) {
				p.failHandler.handleTimeOut();
			}
		}

		public void handleClosed() {
			List<Pending> all;
			synchronized (this) {
				closed = true;
				all = new ArrayList<Pending>(pending.values());
				pending.clear();
			}
			for (Pending p : all) {
				p.failHandler.handleClosed();
			}
		}
	}

	static void setInt(byte[] b, int offset, int value) {
		b[offset] = (byte) (value >>> 24);
		b[offset + 1] = (byte) (value >>> 16);
		b[offset + 2] = (byte) (value >>> 8);
		b[offset + 3] = (byte) value;
	}

	static int getInt(byte[] b, int offset) {
		return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16) | ((b[offset + 2] & 0xff) << 8) | (b[offset + 3] & 0xff);
	}
}
