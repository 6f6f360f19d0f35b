package com.aries.data.lang.profile;

public class PiThread extends PiData {
	private static final long serialVersionUID = 1L;

	public int stime;
	public int scpu;
	public long tid;
	public String name;

	public PiThread() {
		super((byte) -80);
	}
}
