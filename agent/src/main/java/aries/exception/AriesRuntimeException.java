package aries.exception;

public class AriesRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AriesRuntimeException(String message) {
		super(message);
	}
}
