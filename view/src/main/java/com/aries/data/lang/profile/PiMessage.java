package com.aries.data.lang.profile;

public class PiMessage extends PiData {
	private static final long serialVersionUID = 1L;

	public int stime;
	public int scpu;
	public int time;
	public String message;

	public PiMessage() {
		super((byte) 80);
	}
}
