package com.aries.data.viewdata;

import java.io.Serializable;

public class CICSMetricsResponse implements Serializable {
	private final MetaData metaData;
	private final CpuTime cpuTime;
	private final MeasureTime measureTimeAsMillis;

	public CICSMetricsResponse(MetaData metaData, CpuTime cpuTime, MeasureTime measureTimeAsMillis) {
		this.metaData = metaData;
		this.cpuTime = cpuTime;
		this.measureTimeAsMillis = measureTimeAsMillis;
	}

	public MetaData getMetaData() {
		return metaData;
	}

	public CpuTime getCpuTime() {
		return cpuTime;
	}

	public MeasureTime getMeasureTimeAsMillis() {
		return measureTimeAsMillis;
	}

	public static class MetaData implements Serializable {
		private final String transactionName;
		private final int taskId;
		private final long startTime;
		private final long stopTime;
		private final String userId;
		private final int cicsExecutionCount;
		private final int db2RequestCount;
		private final int cicsLinkCount;
		private final int fileAccessCount;
		private final int cicsSyncPointCount;
		private final int tcbSwitchCount;
		private final int javaClassCount;
		private final String originalCicsAbend;
		private final String currentCicsAbend;
		private final long jenniferTransactionId;

		public MetaData(String transactionName, int taskId, long startTime, long stopTime, String userId,
				int cicsExecutionCount, int db2RequestCount, int cicsLinkCount, int fileAccessCount,
				int cicsSyncPointCount, int tcbSwitchCount, int javaClassCount, String originalCicsAbend,
				String currentCicsAbend, long jenniferTransactionId) {
			this.transactionName = transactionName;
			this.taskId = taskId;
			this.startTime = startTime;
			this.stopTime = stopTime;
			this.userId = userId;
			this.cicsExecutionCount = cicsExecutionCount;
			this.db2RequestCount = db2RequestCount;
			this.cicsLinkCount = cicsLinkCount;
			this.fileAccessCount = fileAccessCount;
			this.cicsSyncPointCount = cicsSyncPointCount;
			this.tcbSwitchCount = tcbSwitchCount;
			this.javaClassCount = javaClassCount;
			this.originalCicsAbend = originalCicsAbend;
			this.currentCicsAbend = currentCicsAbend;
			this.jenniferTransactionId = jenniferTransactionId;
		}

		public String getTransactionName() {
			return transactionName;
		}

		public int getTaskId() {
			return taskId;
		}

		public long getStartTime() {
			return startTime;
		}

		public long getStopTime() {
			return stopTime;
		}

		public String getUserId() {
			return userId;
		}

		public int getCicsExecutionCount() {
			return cicsExecutionCount;
		}

		public int getDb2RequestCount() {
			return db2RequestCount;
		}

		public int getCicsLinkCount() {
			return cicsLinkCount;
		}

		public int getFileAccessCount() {
			return fileAccessCount;
		}

		public int getCicsSyncPointCount() {
			return cicsSyncPointCount;
		}

		public int getTcbSwitchCount() {
			return tcbSwitchCount;
		}

		public int getJavaClassCount() {
			return javaClassCount;
		}

		public String getOriginalCicsAbend() {
			return originalCicsAbend;
		}

		public String getCurrentCicsAbend() {
			return currentCicsAbend;
		}

		public long getJenniferTransactionId() {
			return jenniferTransactionId;
		}
	}

	public static class MeasureTime implements Serializable {
		private final long suspendTime;
		private final long dispatchWaitTime;
		private final long firstWaitTime;
		private final long resourceSuspendTime;
		private final long startWaitTime;
		private final long mroWaitTime;
		private final long jvmElapsedTime;
		private final long jvmSuspendTime;
		private final long maxTcbDelayTime;
		private final long jvmThreadWaitTime;
		private final long pThreadWaitTime;

		public MeasureTime(long suspendTime, long dispatchWaitTime, long firstWaitTime, long resourceSuspendTime,
				long startWaitTime, long mroWaitTime, long jvmElapsedTime, long jvmSuspendTime,
				long maxTcbDelayTime, long jvmThreadWaitTime, long pThreadWaitTime) {
			this.suspendTime = suspendTime;
			this.dispatchWaitTime = dispatchWaitTime;
			this.firstWaitTime = firstWaitTime;
			this.resourceSuspendTime = resourceSuspendTime;
			this.startWaitTime = startWaitTime;
			this.mroWaitTime = mroWaitTime;
			this.jvmElapsedTime = jvmElapsedTime;
			this.jvmSuspendTime = jvmSuspendTime;
			this.maxTcbDelayTime = maxTcbDelayTime;
			this.jvmThreadWaitTime = jvmThreadWaitTime;
			this.pThreadWaitTime = pThreadWaitTime;
		}

		public long getSuspendTime() {
			return suspendTime;
		}

		public long getDispatchWaitTime() {
			return dispatchWaitTime;
		}

		public long getFirstWaitTime() {
			return firstWaitTime;
		}

		public long getResourceSuspendTime() {
			return resourceSuspendTime;
		}

		public long getStartWaitTime() {
			return startWaitTime;
		}

		public long getMroWaitTime() {
			return mroWaitTime;
		}

		public long getJvmElapsedTime() {
			return jvmElapsedTime;
		}

		public long getJvmSuspendTime() {
			return jvmSuspendTime;
		}

		public long getMaxTcbDelayTime() {
			return maxTcbDelayTime;
		}

		public long getJvmThreadWaitTime() {
			return jvmThreadWaitTime;
		}

		public long getPThreadWaitTime() {
			return pThreadWaitTime;
		}
	}

	public static class CpuTime implements CICSRelation {
		private final long totalCpuTime;
		private final long generalCpuTime;
		private final long javaCpuTime;

		public CpuTime(long totalCpuTime, long generalCpuTime, long javaCpuTime) {
			this.totalCpuTime = totalCpuTime;
			this.generalCpuTime = generalCpuTime;
			this.javaCpuTime = javaCpuTime;
		}

		public long totalCpuTime() {
			return totalCpuTime;
		}

		@Override
		public long generalCpuTime() {
			return generalCpuTime;
		}

		@Override
		public long javaCpuTime() {
			return javaCpuTime;
		}
	}
}
