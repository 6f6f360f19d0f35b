package aries.nio;

public class InternalErrorException extends Exception {
	private static final long serialVersionUID = 1L;
}
