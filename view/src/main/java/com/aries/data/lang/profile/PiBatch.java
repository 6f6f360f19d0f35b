package com.aries.data.lang.profile;

public class PiBatch extends PiData {
	private static final long serialVersionUID = 1L;

	private final PiTime time;

	public PiBatch(PiTime time) {
		super((byte) 3);
		this.time = time;
	}

	public PiTime getTime() {
		return time;
	}
}
