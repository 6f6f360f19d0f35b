package aries.nio;

import aries.net.CommandResponse;
import aries.net.NotAvailableCommandException;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * The answer of one request, to wait for; it handles the request's outcome itself.
 */
public class CommandResponseFuture implements CommandResponseReceiveHandler, RequestFailHandler,
		CommandFailureReceiveHandler {
	private static final int TIME_OUT = 1;
	private static final int CLOSED = 2;
	private static final int NOT_AVAILABLE_KEY = 3;
	private static final int INTERNAL_ERROR = 4;
	private static final int INVALID_SESSION_STATUS = 5;

	private final CountDownLatch done = new CountDownLatch(1);
	private volatile CommandResponse response;
	private volatile int failure;

	/**
	 * Waits until the answer or a failure came.
	 */
	public CommandResponse get() throws InterruptedException, ResponseTimeOutException, IOException,
			NotAvailableCommandException, InternalErrorException, InvalidSessionStatusException {
		done.await();
		switch (failure) {
		case TIME_OUT:
			throw new ResponseTimeOutException();
		case CLOSED:
			throw new IOException("Connection closed before the response came");
		case NOT_AVAILABLE_KEY:
			throw new NotAvailableCommandException();
		case INTERNAL_ERROR:
			throw new InternalErrorException();
		case INVALID_SESSION_STATUS:
			throw new InvalidSessionStatusException();
		default:
			return response;
		}
	}

	private void fail(int failure) {
		this.failure = failure;
		done.countDown();
	}

	public void handle(CommandResponse response) {
		this.response = response;
		done.countDown();
	}

	public void handleTimeOut() {
		fail(TIME_OUT);
	}

	public void handleClosed() {
		fail(CLOSED);
	}

	public void handleNotAvailableKey() {
		fail(NOT_AVAILABLE_KEY);
	}

	public void handleInternalError() {
		fail(INTERNAL_ERROR);
	}

	public void handleInvalidSessionStatus() {
		fail(INVALID_SESSION_STATUS);
	}
}
