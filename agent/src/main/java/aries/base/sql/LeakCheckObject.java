/*
 * Marks one tracked resource for leak detection. The constructor registers it in the current
 * LeakCheckFinalizer batch. close clears its batch slot so finalization will not report it.
 */
package aries.base.sql;

import aries.base.ThreadStack;
import aries.base.log.Logger;

public class LeakCheckObject {
	public boolean isOpen = true;
	public long txid;
	public int serviceHash;
	public String className;
	public short errorType;
    public StackTraceElement[] stack;
	public int sqlHash;
	LeakCheckFinalizer parent;
	int pindex;
	public LeakCheckObject(short errorType) {
		this.errorType = errorType;
		LeakCheckFinalizer.regist(this);
	}

	public void keepThreadStack() {
		try {
			stack = ThreadStack.getStack(1);
		} catch(Exception e) {
			// Failure is only logged at debug level, and stack keeps its earlier value.
			Logger.debug("I001", e);
		}
	}

	public void close() {
		if (isOpen) {
			isOpen = false;
			if (parent != null) {
				// Dropping the slot and the parent lets the batch be collected without this
				// object; isOpen keeps this from running twice.
				parent.leakCheckObjects[pindex] = null;
				parent = null;
			}
		}
	}
}
