/*
 * Records one CICS task's usage: transaction and task identity, start and stop times, request
 * counts, CPU, wait and JVM timings, abend codes, and a linked transaction id and application
 * name. Every field is public and final and is set once in the constructor. toString delegates to
 * ObjectToStringV2.
 */
package aries.runtime.marshalldata;

import aries.util.ObjectToStringV2;

/**
 * CICS Server Usage Information.
 */
public class CICSMetrics {

    public final String transactionName;
    public final String taskId;
    public final long startTime;
    public final long stopTime;

    public final String userId;
    /**
     * Counts are int and times are long; nothing here converts units, so each time keeps whatever
     * unit the caller supplies.
     */
    public final int cicsExecutionCount;
    public final int db2RequestCount;
    public final int cicsLinkCount;
    public final int fileAccessCount;
    public final int cicsSyncPointCount;
    public final long totalCpuTime;
    public final long generalCpuTime;
    /**
     * Not a constructor argument; derived from the two CPU times.
     */
    public final long javaCpuTime;
    public final long suspendTime;
    public final long dispatchWaitTime;
    public final int tcbSwitchCount;
    public final long firstWaitTime;
    public final long resourceSuspendTime;
    public final long startWaitTime;
    public final long mroWaitTime;
    public final int javaClassCount;
    public final long jvmElapsedTime;
    public final long jvmSuspendTime;
    public final long maxTcbDelayTime;
    public final long jvmThreadWaitTime;
    public final long pThreadWaitTime;

    /**
     * Both abend codes are stored as given; the constructor checks neither for null.
     */
    public final String originalCicsAbend;
    public final String currentCicsAbend;

    public final long jenniferTransactionId;
    public final String jenniferApplicationName;

    /**
     * Takes 29 positional arguments, one per field except javaCpuTime; many neighbouring
     * parameters share a type, so a swapped pair still compiles and only the caller can catch it.
     */
    public CICSMetrics(
            String transactionName,
            String taskId,
            long startTime,
            long stopTime,
            String userId,
            int cicsExecutionCount,
            int db2RequestCount,
            int cicsLinkCount,
            int fileAccessCount,
            int cicsSyncPointCount,
            long totalCpuTime,
            long generalCpuTime,
            long suspendTime,
            long dispatchWaitTime,
            int tcbSwitchCount,
            long firstWaitTime,
            long resourceSuspendTime,
            long startWaitTime,
            long mroWaitTime,
            int javaClassCount,
            long jvmElapsedTime,
            long jvmSuspendTime,
            long maxTcbDelayTime,
            long jvmThreadWaitTime,
            long pThreadWaitTime,
            String originalCicsAbend,
            String currentCicsAbend,
            long jenniferTransactionId,
            String jenniferApplicationName
    ) {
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
        this.totalCpuTime = totalCpuTime;
        this.generalCpuTime = generalCpuTime;
        // Java CPU time is total minus general CPU time: a total of 500 and a general of 320 give
        // 180. Nothing clamps the result, so a general time above the total yields a negative
        // value.
        this.javaCpuTime = totalCpuTime - generalCpuTime;
        this.suspendTime = suspendTime;
        this.dispatchWaitTime = dispatchWaitTime;
        this.tcbSwitchCount = tcbSwitchCount;
        this.firstWaitTime = firstWaitTime;
        this.resourceSuspendTime = resourceSuspendTime;
        this.startWaitTime = startWaitTime;
        this.mroWaitTime = mroWaitTime;
        this.javaClassCount = javaClassCount;
        this.jvmElapsedTime = jvmElapsedTime;
        this.jvmSuspendTime = jvmSuspendTime;
        this.maxTcbDelayTime = maxTcbDelayTime;
        this.jvmThreadWaitTime = jvmThreadWaitTime;
        this.pThreadWaitTime = pThreadWaitTime;

        this.originalCicsAbend = originalCicsAbend;
        this.currentCicsAbend = currentCicsAbend;

        this.jenniferTransactionId = jenniferTransactionId;
        this.jenniferApplicationName = jenniferApplicationName;
    }

    @Override
    public String toString() {
        return ObjectToStringV2.toString(this);
    }
}
