package com.aries.data.lang.profile;

public class PiMethod extends PiData {
	private static final long serialVersionUID = 1L;

	public int stime;
	public int scpu;
	public int time;
	public int cpu;
	public int key;
	public boolean auto;

	public PiMethod() {
		super((byte) 16);
	}
}
