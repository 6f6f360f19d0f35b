package com.aries.data.lang.profile;

public class PiMethodParameter extends PiData {
	private static final long serialVersionUID = 1L;

	public int stime;
	public int scpu;
	public int key;
	public String param;

	public PiMethodParameter() {
		super((byte) -48);
	}
}
