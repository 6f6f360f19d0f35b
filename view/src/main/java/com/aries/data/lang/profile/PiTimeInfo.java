package com.aries.data.lang.profile;

import java.io.Serializable;

/** Start and elapsed times of a profile item in milliseconds from the transaction start; -1 when unknown. */
public class PiTimeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public final int start;
	public final int elapsedOrN1;
	public final int cpuStartOrN1;
	public final int cpuElapsedOrN1;

	public PiTimeInfo(int start, int elapsedOrN1, int cpuStartOrN1, int cpuElapsedOrN1) {
		this.start = start;
		this.elapsedOrN1 = elapsedOrN1;
		this.cpuStartOrN1 = cpuStartOrN1;
		this.cpuElapsedOrN1 = cpuElapsedOrN1;
	}

	public int getStart() {
		return start;
	}

	public int getElapsedOrN1() {
		return elapsedOrN1;
	}

	public int getCpuStartOrN1() {
		return cpuStartOrN1;
	}

	public int getCpuElapsedOrN1() {
		return cpuElapsedOrN1;
	}
}
