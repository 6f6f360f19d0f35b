package com.aries.view.exception;

/** A call to a data server or an agent got no answer in time. */
public class AriesTimeoutException extends RuntimeException {
	public AriesTimeoutException(String message) {
		super(message);
	}

	public AriesTimeoutException(String message, Throwable cause) {
		super(message, cause);
	}
}
