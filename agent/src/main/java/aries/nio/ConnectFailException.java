package aries.nio;

public class ConnectFailException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConnectFailException(String message) {
		super(message);
	}
}
