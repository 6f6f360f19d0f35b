/*
 * Immutable holder of one sampled stack trace tied to a transaction, with frames kept as int
 * hashes and optional fields using zero for absent. Both constructors only assign fields, and
 * toString flattens them into a bracketed list string.
 */
package aries.lang.record;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StackTrace implements Serializable {
	public final long transactionId;
	public final int applicationNameKeyOrZero;
	public final int[] stackTraceHashs; // size#, value[index]
	public final int threadNameHashOrZero;
	public final byte collectionUnitOrZero;
	public final long agentCollectTimeOrZero;

	/**
	 * Fixes agentCollectTimeOrZero at 0, the same value the six-argument form uses when no collect
	 * time is known.
	 */
	@Deprecated
	public StackTrace(long transactionId, int applicationNameKeyOrZero, int[] stackTraceHashs, int threadNameHashOrZero, byte collectionUnitOrZero) {
		this.transactionId = transactionId;
		this.applicationNameKeyOrZero = applicationNameKeyOrZero;
		this.stackTraceHashs = stackTraceHashs;
		this.threadNameHashOrZero = threadNameHashOrZero;
		this.collectionUnitOrZero = collectionUnitOrZero;
		this.agentCollectTimeOrZero = 0;
	}

	public StackTrace(long transactionId, int applicationNameKeyOrZero, int[] stackTraceHashs, int threadNameHashOrZero, byte collectionUnitOrZero, long agentCollectTimeOrZero) {
		this.transactionId = transactionId;
		this.applicationNameKeyOrZero = applicationNameKeyOrZero;
		this.stackTraceHashs = stackTraceHashs;
		this.threadNameHashOrZero = threadNameHashOrZero;
		this.collectionUnitOrZero = collectionUnitOrZero;
		this.agentCollectTimeOrZero = agentCollectTimeOrZero;
	}

	public String toString() {
		List<String> list = new ArrayList<String>();
		list.add(Long.toString(transactionId));
		list.add(Integer.toString(applicationNameKeyOrZero));
		// The frame count is listed before the hashes themselves, so a three-frame trace prints
		// "stacktrace=#3" followed by three numbers.
		list.add("stacktrace=#" + stackTraceHashs.length);
		for (int i = 0, length = stackTraceHashs.length; i < length; i++) {
			list.add(Integer.toString(stackTraceHashs[i]));
		}
		list.add(Integer.toString(threadNameHashOrZero));
		list.add(Byte.toString(collectionUnitOrZero));
		list.add(Long.toString(agentCollectTimeOrZero));
		return list.toString();
	}
}
