package aries.nio;

public class InvalidSessionStatusException extends Exception {
	private static final long serialVersionUID = 1L;
}
