package aries.net;

/**
 * No handler takes the command: the other side gets a "not available key" failure.
 */
public class NotAvailableCommandException extends Exception {
	private static final long serialVersionUID = 1L;
}
