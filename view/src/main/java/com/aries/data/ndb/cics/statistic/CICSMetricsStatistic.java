package com.aries.data.ndb.cics.statistic;

import java.io.Serializable;

/**
 * Sums of the CICS metrics of the transactions of one group; times in microseconds. The sums are kept in
 * one array indexed by the constants below, so that merging adds them element by element.
 */
public class CICSMetricsStatistic implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int EXECUTION_COUNT = 0;
	public static final int DB2_REQUEST_COUNT = 1;
	public static final int CICS_LINK_COUNT = 2;
	public static final int FILE_ACCESS_COUNT = 3;
	public static final int SYNC_POINT_COUNT = 4;
	public static final int TOTAL_CPU_TIME = 5;
	public static final int ZIIP_CPU_TIME = 6;
	public static final int GENERAL_CPU_TIME = 7;
	public static final int TOTAL_SUSPEND_TIME = 8;
	public static final int DISPATCH_WAIT_TIME = 9;
	public static final int TCB_SWITCH_COUNT = 10;
	public static final int FIRST_DISPATCH_WAIT_TIME = 11;
	public static final int RESOURCE_SUSPEND_TIME = 12;
	public static final int START_WAIT_TIME = 13;
	public static final int MRO_LINK_WAIT_TIME = 14;
	public static final int JAVA_CLASS_REQUEST_COUNT = 15;
	public static final int JVM_ELAPSED_TIME = 16;
	public static final int JVM_SUSPEND_TIME = 17;
	public static final int MAX_TCB_DELAY_TIME = 18;
	public static final int JVM_THREAD_WAIT_TIME = 19;
	public static final int PTHREAD_WAIT_TIME = 20;
	public static final int SIZE = 21;

	public final int callCount;
	public final long[] sums;

	public CICSMetricsStatistic(int callCount, long[] sums) {
		if (sums.length != SIZE) {
			throw new IllegalArgumentException("expected " + SIZE + " sums, got " + sums.length);
		}
		this.callCount = callCount;
		this.sums = sums;
	}
}
