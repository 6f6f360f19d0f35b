package com.aries.data.lang.profile;

public class PiMethodReturn extends PiData {
	private static final long serialVersionUID = 1L;

	public int stime;
	public int scpu;
	public int key;
	public String ret;

	public PiMethodReturn() {
		super((byte) -32);
	}
}
