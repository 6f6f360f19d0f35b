package com.aries.data.record;

import com.aries.data.ndb.cics.statistic.CICSMetricsStatistic;

import java.io.Serializable;

/** A CICS statistic with its totals and its averages per call (0 when no call). */
public class ExtendedCICSMetricsStatistic implements Serializable {
	private static final long serialVersionUID = 1L;

	public final CICSMetricsStatistic original;

	public ExtendedCICSMetricsStatistic(CICSMetricsStatistic original) {
		this.original = original;
	}

	private double avg(int index) {
		return original.callCount > 0 ? (double) original.sums[index] / original.callCount : 0;
	}

	public int getCallCount() {
		return original.callCount;
	}

	public double getAvgExecutionCount() {
		return avg(CICSMetricsStatistic.EXECUTION_COUNT);
	}

	public double getAvgDb2RequestCount() {
		return avg(CICSMetricsStatistic.DB2_REQUEST_COUNT);
	}

	public double getAvgCicsLinkCount() {
		return avg(CICSMetricsStatistic.CICS_LINK_COUNT);
	}

	public double getAvgFileAccessCount() {
		return avg(CICSMetricsStatistic.FILE_ACCESS_COUNT);
	}

	public double getAvgSyncPointCount() {
		return avg(CICSMetricsStatistic.SYNC_POINT_COUNT);
	}

	public long getTotalCpuTime() {
		return original.sums[CICSMetricsStatistic.TOTAL_CPU_TIME];
	}

	public double getAvgTotalCpuTime() {
		return avg(CICSMetricsStatistic.TOTAL_CPU_TIME);
	}

	public long getZiipCpuTime() {
		return original.sums[CICSMetricsStatistic.ZIIP_CPU_TIME];
	}

	public double getAvgZiipCpuTime() {
		return avg(CICSMetricsStatistic.ZIIP_CPU_TIME);
	}

	public long getGeneralCpuTime() {
		return original.sums[CICSMetricsStatistic.GENERAL_CPU_TIME];
	}

	public double getAvgGeneralCpuTime() {
		return avg(CICSMetricsStatistic.GENERAL_CPU_TIME);
	}

	public double getAvgTotalSuspendTime() {
		return avg(CICSMetricsStatistic.TOTAL_SUSPEND_TIME);
	}

	public double getAvgDispatchWaitTime() {
		return avg(CICSMetricsStatistic.DISPATCH_WAIT_TIME);
	}

	public double getAvgTcbSwitchCount() {
		return avg(CICSMetricsStatistic.TCB_SWITCH_COUNT);
	}

	public double getAvgFirstDispatchWaitTime() {
		return avg(CICSMetricsStatistic.FIRST_DISPATCH_WAIT_TIME);
	}

	public double getAvgResourceSuspendTime() {
		return avg(CICSMetricsStatistic.RESOURCE_SUSPEND_TIME);
	}

	public double getAvgStartWaitTime() {
		return avg(CICSMetricsStatistic.START_WAIT_TIME);
	}

	public double getAvgMroLinkWaitTime() {
		return avg(CICSMetricsStatistic.MRO_LINK_WAIT_TIME);
	}

	public double getAvgJavaClassRequestCount() {
		return avg(CICSMetricsStatistic.JAVA_CLASS_REQUEST_COUNT);
	}

	public double getAvgJvmElapsedTime() {
		return avg(CICSMetricsStatistic.JVM_ELAPSED_TIME);
	}

	public double getAvgJvmSuspendTime() {
		return avg(CICSMetricsStatistic.JVM_SUSPEND_TIME);
	}

	public double getAvgMaxTcbDelayTime() {
		return avg(CICSMetricsStatistic.MAX_TCB_DELAY_TIME);
	}

	public double getAvgJvmThreadWaitTime() {
		return avg(CICSMetricsStatistic.JVM_THREAD_WAIT_TIME);
	}

	public double getAvgPthreadWaitTime() {
		return avg(CICSMetricsStatistic.PTHREAD_WAIT_TIME);
	}
}
