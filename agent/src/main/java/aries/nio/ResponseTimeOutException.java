package aries.nio;

public class ResponseTimeOutException extends Exception {
	private static final long serialVersionUID = 1L;
}
