package com.aries.data.lang.profile;

public class PiSocket extends PiData {
	private static final long serialVersionUID = 1L;

	public int stime;
	public int scpu;
	public byte xtype;
	public String name;

	public PiSocket() {
		super((byte) -112);
	}
}
