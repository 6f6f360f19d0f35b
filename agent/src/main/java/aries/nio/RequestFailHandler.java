package aries.nio;

public interface RequestFailHandler {
	/**
	 * No answer within the request's time-out (or the send queue refused the request).
	 */
	void handleTimeOut();

	/**
	 * The connection closed before the answer came.
	 */
	void handleClosed();
}
