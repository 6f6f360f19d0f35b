package com.aries.data.lang.profile;

import java.io.Serializable;

/** Times of a batch or asynchronous call item; the elapsed and cpu parts are null when unknown. */
public class PiTime implements Serializable {
	private static final long serialVersionUID = 1L;

	public final long start;
	public final Long elapsedOrNull;
	public final Long cpuStartOrNull;
	public final Long cpuElapsedOrNull;

	public PiTime(long start, Long elapsedOrNull, Long cpuStartOrNull, Long cpuElapsedOrNull) {
		this.start = start;
		this.elapsedOrNull = elapsedOrNull;
		this.cpuStartOrNull = cpuStartOrNull;
		this.cpuElapsedOrNull = cpuElapsedOrNull;
	}

	public long getElapsedOrN1() {
		return elapsedOrNull != null ? elapsedOrNull : -1;
	}

	public long getCpuStartOrN1() {
		return cpuStartOrNull != null ? cpuStartOrNull : -1;
	}

	public long getCpuElapsedOrN1() {
		return cpuElapsedOrNull != null ? cpuElapsedOrNull : -1;
	}
}
