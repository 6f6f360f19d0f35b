package com.aries.data.lang.profile;

public class PiException extends PiData {
	private static final long serialVersionUID = 1L;

	public int stime;
	public int scpu;
	public String name;
	public String message;

	public PiException() {
		super((byte) -96);
	}
}
