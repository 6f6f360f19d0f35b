package com.aries.data;

/** Garbage collections of the view server's JVM in a period: their number and total time (ms). */
public class GcStatistic {
	public final long count;
	public final long time;

	public GcStatistic(long count, long time) {
		this.count = count;
		this.time = time;
	}
}
