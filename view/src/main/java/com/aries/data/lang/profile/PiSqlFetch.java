package com.aries.data.lang.profile;

public class PiSqlFetch extends PiData {
	private static final long serialVersionUID = 1L;

	public int stime;
	public int scpu;
	public int time;
	public int count;

	public PiSqlFetch() {
		super((byte) 64);
	}
}
