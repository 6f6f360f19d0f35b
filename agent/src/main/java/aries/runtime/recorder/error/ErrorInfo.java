/*
 * Holds one aggregated leak entry, keyed elsewhere by error type and service hash, with the txid
 * and stack of its first occurrence and a count of later ones.
 */
package aries.runtime.recorder.error;

import aries.base.ThreadStack;

public class ErrorInfo {
	private short errorType;
	private int serviceHash;
	private long txid;
	private String className;
	private int count;
	private StackTraceElement[] stackTraceElements;

	public ErrorInfo(short errorType, long txid, int serviceHash, int count, String className,
			StackTraceElement[] stackTraceElements) {
		this.errorType = errorType;
		this.txid = txid;
		this.serviceHash = serviceHash;
		this.className = className;
		this.count = count;
		this.stackTraceElements = stackTraceElements;
	}

	public String getClassName() {
		return className;
	}
	
	public int getCount() {
		return count;
	}
	
	/**
	 * Called by ObjectErrors for each repeat of the same error type and service hash; the txid and
	 * stack stay those of the first leak.
	 */
	void increaseCount() {
		count ++;
	}

	short getErrorType() {
		return errorType;
	}

	long getTxid() {
		return txid;
	}

	int getServiceHash() {
		return serviceHash;
	}
	
	String getStackTraceElements() {
		return ThreadStack.toString(stackTraceElements);
	}
}
