package aries.exception;

/** Thrown when a value is read from an empty container. */
public class AriesEmptyException extends AriesRuntimeException {
	private static final long serialVersionUID = 1L;

	public AriesEmptyException() {
		super("empty");
	}
}
