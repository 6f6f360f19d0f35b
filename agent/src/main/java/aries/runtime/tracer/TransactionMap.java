package aries.runtime.tracer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands a transaction's ids from the thread that creates a Runnable/Thread object (keyed by the
 * object's identity hash) to the thread that runs it. Bounded: the oldest entries drop out.
 */
public class TransactionMap {
	private static final int MAX_SIZE = 1000;

	public static class ID {
		public final String guid;
		public final long caller;
		public final long callee;
		public final byte type;
		public final long threadId;
		public final ThreadCallStep tcStep;

		ID(String guid, long caller, long callee, byte type, long threadId, ThreadCallStep tcStep) {
			this.guid = guid;
			this.caller = caller;
			this.callee = callee;
			this.type = type;
			this.threadId = threadId;
			this.tcStep = tcStep;
		}

		public String toString() {
			return "ID[guid=" + guid + ", caller=" + caller + ", callee=" + callee + ", thread=" + threadId + "]";
		}
	}

	private static final Map<Integer, ID> table = new LinkedHashMap<Integer, ID>() {
		protected boolean removeEldestEntry(Map.Entry<Integer, ID> eldest) {
			return size() > MAX_SIZE;
		}
	};

	public static ID get(int key) {
		synchronized (table) {
			return table.get(key);
		}
	}

	public static void put(int key, String guid, long caller, long callee, byte type, long threadId, ThreadCallStep tcStep) {
		synchronized (table) {
			table.put(key, new ID(guid, caller, callee, type, threadId, tcStep));
		}
	}

	public static ID remove(int key) {
		synchronized (table) {
			return table.remove(key);
		}
	}
}
